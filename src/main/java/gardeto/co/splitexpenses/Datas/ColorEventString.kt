/*
 * Enum of six palette colors, each built from a lowercase name.
 */
package gardeto.co.splitexpenses.Datas

enum class ColorEventString (str: String) {
    Purple ("purple"),
    Green ("green"),
    Pink ("pink"),
    Orange ("orange"),
    Blue ("blue"),
    Yellow ("yellow")
}
