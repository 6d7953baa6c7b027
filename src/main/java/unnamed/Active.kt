/*
 * Converts an integer flag to On or Off and back.
 */
package unnamed

enum class Active (code: Int) {
    On(1),
    Off(0);

    companion object {
        /**
         * Only 1 gives On; null and every other number, such as 2 or -1, give Off.
         */
        fun value(active : Int?): Active {
            return if (active != null) {
                when (active) {
                    1 -> On
                    else -> Off
                }
            } else {
                Off
            }
        }
    }

    fun value(): Int {
        return when (this) {
            On -> 1
            Off -> 0
        }
    }
}
