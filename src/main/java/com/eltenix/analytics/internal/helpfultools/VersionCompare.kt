/*
 * Compares dot-separated version strings like compareTo, giving negative, zero or positive, or
 * null when a differing segment has no digit. compare pads the shorter segment list with "0"
 * segments. compareVersionArrays then walks the segment pairs. Each differing pair is split into
 * its digits and other characters. Digits are compared as numbers, then the letters
 * case-insensitively.
 */
package com.eltenix.analytics.internal.helpfultools

import kotlin.math.abs

class VersionCompare{
    companion object {
        // Pads the shorter string with '0' so both have the same length
        private fun addZerosIfNeeded(l: String, r: String): Pair<String, String> =
            l.length.minus(r.length).let { diff ->
                when(diff){
                    // Example: "ab" and "a" become "ab" and "a0", so "a" then ranks below "ab"
                    // because '0' sorts before 'b'.
                    0 -> l to r
                    else -> {
                        var part = ""
                        repeat(abs(diff)) {
                            part += "0"
                        }
                        if (diff > 0)
                            l to r + part
                        else
                            l + part to r
                    }
                }
            }

        private fun compareVersionArrays(l: MutableList<String>, r: MutableList<String>): Int? {
            l.zip(r).forEach { (l, r) ->
                if (l != r) {
                    // A null from either side makes the whole comparison return null.
                    val leftReplaces = prepareNumAndLetters(l) ?: return null
                    val rightReplaces = prepareNumAndLetters(r) ?: return null
                    if (leftReplaces.first != rightReplaces.first)
                        // Digits beyond the Int range make toInt throw NumberFormatException.
                        return leftReplaces.first.toInt().compareTo(rightReplaces.first.toInt())
                    if (leftReplaces.second != rightReplaces.second) {
                        // A segment with no letters ranks lower: "1.2" is less than "1.2b".
                        if(leftReplaces.second.isEmpty()) return -1
                        if(rightReplaces.second.isEmpty()) return 1
                        // Lowercasing makes "2A" and "2a" equal, so the walk goes on to the next
                        // segment.
                        val letters = leftReplaces.second.lowercase() to rightReplaces.second.lowercase()
                        addZerosIfNeeded(letters.first, letters.second).let { zerosAddedLetters ->
                            zerosAddedLetters.first.zip(zerosAddedLetters.second).forEach { (l, r) ->
                                if (l != r)
                                    return l.compareTo(r)
                            }
                        }
                    }
                }
            }
            // Reached when every segment pair matches or differs only in letter case.
            return 0
        }


        /**
         * Gathers digits from any position: "1a2" gives "12" and "a". A segment with no digit,
         * such as "beta" or an empty one, gives null.
         */
        private fun prepareNumAndLetters(string: String): Pair<String, String>? {
            var num = ""
            var letters = ""
            for (i in string.indices) {
                val char = string[i]
                when {
                    char.isDigit() -> num += char
                    else -> letters += char
                }
            }
            if (num.isEmpty())
                return null
            return num to letters
        }

        /**
         * Example: "1.2" against "1.2.0" pads the left to "1.2.0", and all segments match, giving
         * 0.
         */
        fun compare(first: String, second: String): Int? =
            if (first == second)
                0
            else {
                val leftArray: MutableList<String> = first.split('.').toMutableList()
                val rightArray: MutableList<String> = second.split('.').toMutableList()
                val diff = leftArray.size - rightArray.size
                if (diff == 0)
                    compareVersionArrays(leftArray, rightArray)
                else {
                    val arr: MutableList<String> = mutableListOf()
                    repeat(abs(diff)) {
                        arr.add("0")
                    }
                    if (diff > 0)
                        rightArray.addAll(arr)
                    else
                        leftArray.addAll(arr)
                    compareVersionArrays(leftArray, rightArray)
                }
            }
    }
}
