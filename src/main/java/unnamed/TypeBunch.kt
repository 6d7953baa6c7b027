/*
 * Converts the stored text of a bunch type to Four or Eight and back.
 */
package unnamed

enum class TypeBunch(text: String) {
    Four ("four"),
    Eight ("eight");


    companion object {
        /**
         * Null and any text other than "four" give Eight.
         */
        fun value(active : String?): TypeBunch {
            return when (active) {
                "four" -> Four
                else -> Eight
            }
        }
    }

    fun value(): String {
        return when (this) {
            Four -> "four"
            Eight -> "eight"
        }
    }

}
