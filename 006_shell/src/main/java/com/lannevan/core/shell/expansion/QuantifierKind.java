package com.lannevan.core.shell.expansion;

/**
 * Kinds of a regex interval quantifier: {@code {n}}, {@code {n,m}}, {@code {n,}} and {@code {,m}}.
 */
enum QuantifierKind {
	EXACT_NUMBER,
	MIN_MAX_NUMBER,
	ONLY_MIN_NUMBER,
	ONLY_MAX_NUMBER
}
