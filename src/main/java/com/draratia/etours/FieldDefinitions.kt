package com.draratia.etours

object FieldDefinitions {
    // Keys used when parsing JSON responses
    const val JSON_KEY_ERROR_MESSAGE = "error_message"
    /**
     * The key is plural; it must match the response text exactly.
     */
    const val JSON_KEY_RESULT = "results"
    const val JSON_KEY_STATUS = "status"
}
