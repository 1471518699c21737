/*
 * Pairs a random UUID string with a CompletableFuture that signals readiness. equals, hashCode and
 * toString are built from both fields.
 */
package app.ixrebex.overlay;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import kotlin.jvm.internal.Intrinsics;

public final class StartRequest {
    public final String id;

    public final CompletableFuture ready;

    /**
     * Each instance gets a fresh random UUID and its own future, so two separately constructed
     * requests are never equal.
     */
    public StartRequest() {
        String generatedId = UUID.randomUUID().toString();
        CompletableFuture future = new CompletableFuture<>();
        id = generatedId;
        ready = future;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StartRequest)) {
            return false;
        }
        StartRequest startRequest = (StartRequest) other;
        // Intrinsics.areEqual is a null-tolerant equals.
        if (!Intrinsics.areEqual(this.id, startRequest.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ready, startRequest.ready)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computed as 31 × id hash + ready hash.
        return ready.hashCode() + (id.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "StartRequest(id=" + id + ", ready=" + ready + ")";
    }
}
