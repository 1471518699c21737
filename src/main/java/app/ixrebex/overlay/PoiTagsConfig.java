/*
 * Validates and reads a poi_tags.json configuration held as a G1.c_2 JSON object. parseConfig
 * parses the raw text and checks the schema version, the group order and each group in turn. It
 * returns the object only when every check passes and throws IllegalArgumentException otherwise.
 * The other helpers read that validated object: enabledGroups resolves the group order and filters
 * it by each group's enabled flag, getTagOrder yields a group's tag order, and isPoiInGroup
 * combines these with a POI's group and tag fields. isValidId and isValidLabel are the string
 * rules shared by all of them.
 */
package app.ixrebex.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import v1.f_2;

public abstract class PoiTagsConfig {
    /**
     * The pattern is anchored, so a valid id is 1 to 48 characters of lowercase ASCII letters,
     * digits or underscore. For example, "rare_flower" passes and "Rare" fails.
     */
    public static final f_2 idPattern = new f_2("^[a-z0-9_]{1,48}$");
    /**
     * Fallback group order, used whenever the root has no groupOrder array.
     */
    public static final List<String> defaultGroupOrder = kotlin.collections.CollectionsKt.listOf(new String[]{"postcard", "decor"});
    /**
     * Characters that isValidLabel refuses in any label.
     */
    public static final Set<Character> tagForbiddenChars = kotlin.collections.ArraysKt.toSet(new Character[]{'<', '>'});
    /**
     * A stricter set used only for emoji values in parseConfig; it also bars & and both quote
     * marks.
     */
    public static final Set<Character> labelForbiddenChars = kotlin.collections.ArraysKt.toSet(new Character[]{'<', '>', '&', '\"', '\''});

    /**
     * Uses the group's tagOrder array as given when present. Otherwise it returns the keys of
     * tags sorted with SortComparator(4).
     */
    public static final List<String> getTagOrder(G1.c_2 tags, G1.c_2 group) {
        if (group != null) {
            G1.a_2 tagOrderArray = group.p("tagOrder");
            if (tagOrderArray != null) {
                // Elements are read by index from 0 to size-1, so the result keeps the array's
                // order and any duplicates. parseConfig catches duplicates later by comparing
                // sizes and sets.
                s1.d_2 rangeExclusive = RouteDialogs.toRangeExclusive(0, tagOrderArray.a.size());
                ArrayList arrayList = new ArrayList<>(collections.CollectionUtils.sizeOrDefault(rangeExclusive));
                s1.e_2 it = rangeExclusive.iterator();
                while (it.c) {
                    arrayList.add(tagOrderArray.d(it.a()));
                }
                return arrayList;
            }
        }
        Iterator iterator = tags.k();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(iterator, "keys(...)");
        return kotlin.collections.CollectionsKt.sortedWith((List) kotlin.sequences.SequencesKt.toList(u1.h.S(iterator)), new SortComparator(4));
    }

    /**
     * Returns the group ids, in groupOrder order (or defaultGroupOrder when that array is absent),
     * whose group object is enabled. Each id is looked up with h, so every listed group is
     * expected to exist, which parseConfig checks.
     */
    public static final ArrayList enabledGroups(G1.c_2 jsonObject) {
        List groupIds;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "root");
        G1.a_2 groupOrderArray = jsonObject.p("groupOrder");
        if (groupOrderArray == null) {
            groupIds = defaultGroupOrder;
        } else {
            s1.d_2 rangeExclusive = RouteDialogs.toRangeExclusive(0, groupOrderArray.a.size());
            ArrayList arrayList = new ArrayList<>(collections.CollectionUtils.sizeOrDefault(rangeExclusive));
            s1.e_2 it = rangeExclusive.iterator();
            while (it.c) {
                arrayList.add(groupOrderArray.d(it.a()));
            }
            groupIds = arrayList;
        }
        ArrayList enabled = new ArrayList();
        for (Object element : groupIds) {
            // m with a default of true means a group that has no enabled key counts as enabled.
            if (jsonObject.h((String) element).m("enabled", true)) {
                enabled.add(element);
            }
        }
        return enabled;
    }

    /**
     * A POI belongs to groupId only if the group is enabled, the POI's group field equals groupId,
     * and its tag is a key of that group's tags. A POI with no group field defaults to groupId, so
     * it passes the second test for whichever group is asked about. enabledGroups is recomputed on
     * every call.
     */
    public static final boolean isPoiInGroup(String groupId, G1.c_2 jsonObject, G1.c_2 poi) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "root");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groupId, "groupId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(poi, "poi");
        if (PoiTagsConfig.enabledGroups(jsonObject).contains(groupId) && kotlin.jvm.internal.Intrinsics.areEqual(poi.t("group", groupId), groupId)) {
            // A missing tag field becomes the empty string, which parseConfig never admits as a
            // tag id, so such a POI is rejected.
            return jsonObject.h(groupId).h("tags").a.containsKey(poi.t("tag", ""));
        }
        return false;
    }

    public static final boolean isValidId(String id) {
        // Besides matching the pattern, the id must not be one of three names that have special
        // meaning as JavaScript object keys. This set is rebuilt on each call.
        return idPattern.b(id) && !kotlin.collections.ArraysKt.toSet(new String[]{"__proto__", "prototype", "constructor"}).contains(id);
    }

    /**
     * The limit maxLength counts UTF-16 chars. Only angle brackets and control characters are refused
     * here; & and quotes are allowed.
     */
    public static final boolean isValidLabel(int maxLength, String label) {
        if (v1.q_2.X(label) || label.length() > maxLength) {
            return false;
        }
        int index = 0;
        while (index < label.length()) {
            char ch = label.charAt(index);
            // Character.isISOControl covers U+0000 to U+001F and U+007F to U+009F, so tabs and
            // newlines also make a label invalid.
            if (tagForbiddenChars.contains(Character.valueOf(ch)) || Character.isISOControl(ch)) {
                return false;
            }
            index++;
        }
        return true;
    }

    /**
     * Checks run in this order: JSON syntax, schemaVersion, groupOrder, the fields of each group,
     * and finally the total tag count and the enabled groups. The first rule that fails throws an
     * IllegalArgumentException whose message names the group and, where relevant, the tag.
     */
    public static final G1.c_2 parseConfig(String raw) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(raw, "raw");
        G1.c_2 jsonObject;
        try {
            // A parse failure is wrapped so callers only ever see IllegalArgumentException, with
            // the original exception kept as the cause.
            jsonObject = new G1.c_2(raw);
        } catch (Exception e) {
            throw new IllegalArgumentException("poi_tags.json 不是有效的 JSON。", e);
        }
        // o is called with a default of -1, so a missing schemaVersion also fails.
        if (jsonObject.o(-1, "schemaVersion") != 2) {
            throw new IllegalArgumentException("poi_tags.json schemaVersion 必須為 2。");
        }
        G1.a_2 groupOrderArray = jsonObject.p("groupOrder");
        List groupOrder;
        if (groupOrderArray == null) {
            groupOrder = defaultGroupOrder;
        } else {
            s1.d_2 rangeExclusive = RouteDialogs.toRangeExclusive(0, groupOrderArray.a.size());
            ArrayList arrayList = new ArrayList<>(collections.CollectionUtils.sizeOrDefault(rangeExclusive));
            s1.e_2 rangeIterator = rangeExclusive.iterator();
            while (rangeIterator.c) {
                arrayList.add(groupOrderArray.d(rangeIterator.a()));
            }
            groupOrder = arrayList;
        }
        // groupOrder must hold 1 to 16 ids with no duplicates; for example, 17 ids or ["a","a"]
        // are refused. When the array is absent, the two default groups are used and pass.
        if (groupOrder.size() < 1 || groupOrder.size() >= 17 || groupOrder.size() != kotlin.collections.CollectionsKt.distinct(groupOrder).size()) {
            throw new IllegalArgumentException("poi_tags.json groupOrder 無效。");
        }
        Iterator it = groupOrder.iterator();
        while (it.hasNext()) {
            if (!isValidId((String) it.next())) {
                throw new IllegalArgumentException("poi_tags.json groupOrder 無效。");
            }
        }
        // Running total of tags across all checked groups, compared with 512 after the loop.
        int i = 0;
        // The ids are deduplicated before the loop, so a group named twice is validated only once.
        // Each one must exist as an object in the root.
        for (Object groupEntry : kotlin.collections.CollectionsKt.distinct(b1.l_2.G0(groupOrder, defaultGroupOrder))) {
            String groupId = (String) groupEntry;
            G1.c_2 group = jsonObject.q(groupId);
            if (group == null) {
                throw new IllegalArgumentException(A1.u_2.r("poi_tags.json 缺少 ", groupId, " 分組。"));
            }
            // The label is trimmed before it is validated, so surrounding spaces do not count
            // towards the 80-character limit.
            String label = kotlin.text.StringsKt.trim(group.t("label", "")).toString();
            // enabled and legacy are optional, but when present they must be JSON booleans; the
            // string "true" is refused.
            if (group.a.containsKey("enabled") && !(group.a("enabled") instanceof Boolean)) {
                throw new IllegalArgumentException(A1.u_2.p(groupId, " enabled 必須為 boolean。").toString());
            }
            if (group.a.containsKey("legacy") && !(group.a("legacy") instanceof Boolean)) {
                throw new IllegalArgumentException(A1.u_2.p(groupId, " legacy 必須為 boolean。").toString());
            }
            // labels may hold at most 16 entries. Each key is 2 to 16 ASCII letters or hyphens,
            // and each value is a label of at most 80 characters.
            if (group.a.containsKey("labels")) {
                G1.c_2 labels = group.h("labels");
                if (labels.a.size() > 16) {
                    throw new IllegalArgumentException(A1.u_2.p(groupId, " 多語分組名稱無效。").toString());
                }
                Iterator labelKeys = labels.k();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(labelKeys, "keys(...)");
                Iterator labelKeyIterator = ((u1.a_2) u1.h.S(labelKeys)).iterator();
                while (labelKeyIterator.hasNext()) {
                    String tag = (String) labelKeyIterator.next();
                    // The pattern is compiled again for every key.
                    Pattern pattern = Pattern.compile("^[A-Za-z-]{2,16}$");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                    if (!pattern.matcher(tag).matches() || !PoiTagsConfig.isValidLabel(80, labels.i(tag))) {
                        throw new IllegalArgumentException(A1.u_2.p(groupId, " 多語分組名稱無效。").toString());
                    }
                }
            }
            // pools, when present, must be an array of at most 8 distinct valid ids.
            if (group.a.containsKey("pools")) {
                G1.a_2 pools = group.g("pools");
                s1.d_2 rangeExclusive = RouteDialogs.toRangeExclusive(0, pools.a.size());
                ArrayList arrayList = new ArrayList<>(collections.CollectionUtils.sizeOrDefault(rangeExclusive));
                s1.e_2 poolIndices = rangeExclusive.iterator();
                while (poolIndices.c) {
                    arrayList.add(pools.d(poolIndices.a()));
                }
                if (arrayList.size() > 8 || arrayList.size() != kotlin.collections.CollectionsKt.distinct(arrayList).size()) {
                    throw new IllegalArgumentException(A1.u_2.p(groupId, " 資料池設定無效。").toString());
                }
                Iterator poolIds = arrayList.iterator();
                while (poolIds.hasNext()) {
                    if (!isValidId((String) poolIds.next())) {
                        throw new IllegalArgumentException(A1.u_2.p(groupId, " 資料池設定無效。").toString());
                    }
                }
            }
            // The group label is checked only after labels and pools, so errors in those are
            // reported first.
            if (!PoiTagsConfig.isValidLabel(80, label)) {
                throw new IllegalArgumentException(A1.u_2.p(groupId, " 分組名稱無效。").toString());
            }
            // tags and icons must both be JSON objects, not arrays or strings.
            G1.c_2 tags = group.q("tags");
            if (tags == null) {
                throw new IllegalArgumentException(A1.u_2.p(groupId, " 分類格式無效。").toString());
            }
            G1.c_2 icons = group.q("icons");
            if (icons == null) {
                throw new IllegalArgumentException(A1.u_2.p(groupId, " icons 格式無效。").toString());
            }
            Iterator tagKeys = tags.k();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tagKeys, "keys(...)");
            List<String> tagIds = (List) kotlin.sequences.SequencesKt.toList(u1.h.S(tagKeys));
            Iterator iconKeys = icons.k();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(iconKeys, "keys(...)");
            Iterator iconIterator = ((u1.a_2) u1.h.S(iconKeys)).iterator();
            Set iconIds;
            // Collects the icon keys into a set; only membership matters for the comparison below.
            if (!iconIterator.hasNext()) {
                iconIds = b1.v_2.a;
            } else {
                Object first = iconIterator.next();
                if (!iconIterator.hasNext()) {
                    iconIds = Collections.singleton(first);
                } else {
                    LinkedHashSet linkedSet = new LinkedHashSet<>();
                    linkedSet.add(first);
                    while (iconIterator.hasNext()) {
                        linkedSet.add(iconIterator.next());
                    }
                    iconIds = linkedSet;
                }
            }
            // Each group needs between 1 and 128 tags.
            if (tagIds.isEmpty() || tagIds.size() > 128) {
                throw new IllegalArgumentException(A1.u_2.p(groupId, " 分類數量無效。").toString());
            }
            // icons must have exactly the same keys as tags, so an extra icon fails, and so does a
            // tag without an icon.
            if (!iconIds.equals(kotlin.collections.CollectionsKt.toSet(tagIds))) {
                throw new IllegalArgumentException(A1.u_2.p(groupId, " 的 icons 必須完整對應 tags。").toString());
            }
            if (group.a.containsKey("tagOrder")) {
                List tagOrder = PoiTagsConfig.getTagOrder(tags, group);
                // Requiring equal sizes as well as equal sets rules out duplicates. With tags
                // {a,b}, the order [a,a] has size 2 but its set is {a}, so it fails.
                if (tagOrder.size() != tagIds.size() || !kotlin.collections.CollectionsKt.toSet(tagOrder).equals(kotlin.collections.CollectionsKt.toSet(tagIds))) {
                    throw new IllegalArgumentException(A1.u_2.p(groupId, " 分類排序必須完整對應 tags。").toString());
                }
            }
            for (String tagId : tagIds) {
                if (!PoiTagsConfig.isValidId(tagId)) {
                    throw new IllegalArgumentException(groupId + " 含有無效分類 id：" + tagId);
                }
                String tagLabel = kotlin.text.StringsKt.trim(tags.t(tagId, "")).toString();
                // Tag labels may be up to 120 characters after trimming, longer than group labels.
                if (!PoiTagsConfig.isValidLabel(120, tagLabel)) {
                    throw new IllegalArgumentException(groupId + "." + tagId + " 的分類名稱無效。");
                }
                String emoji = kotlin.text.StringsKt.trim(icons.t(tagId, "")).toString();
                // Length counts UTF-16 units after trimming, so the limit is 1 to 16 units. A flag
                // made of two regional indicators already uses 4 of them.
                if (emoji.length() <= 0 || emoji.length() > 16) {
                    throw new IllegalArgumentException(groupId + "." + tagId + " 的 emoji 無效。");
                }
                int index = 0;
                while (true) {
                    if (index >= emoji.length()) {
                        break;
                    }
                    char ch = emoji.charAt(index);
                    // Emoji values use the stricter set, which refuses & and quotes as well as
                    // angle brackets.
                    if (Character.isISOControl(ch) || PoiTagsConfig.labelForbiddenChars.contains(Character.valueOf(ch))) {
                        throw new IllegalArgumentException(groupId + "." + tagId + " 的 emoji 無效。");
                    }
                    index++;
                }
            }
            i += tagIds.size();
        }
        // Fails if all checked groups hold more than 512 tags in total, or if no group in the
        // resolved order is enabled.
        if (i > 512 || PoiTagsConfig.enabledGroups(jsonObject).isEmpty()) {
            throw new IllegalArgumentException("poi_tags.json 的分類總數或啟用分組無效。");
        }
        return jsonObject;
    }
}
