package core

/** A trial prompt as MainActivity posts it: (seen key, title, message). */
typealias DiceCandidate = kotlin.Triple<String, String, String>
