package gardeto.co.splitexpenses.Datas

/**
 * Implementers return their fields as a map with string keys and non-null values.
 */
interface FireBaseDataProtocol {
    // Retourner un dictionnaire
    fun classToDictionary(): HashMap<String,Any>
}
