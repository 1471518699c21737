package model;

/** A named sentinel object, compared by identity (kotlinx.coroutines' internal Symbol). */
public final class Symbol {
	public final String symbol;

	public Symbol(String symbol, int kind) { this.symbol = symbol; }
}
