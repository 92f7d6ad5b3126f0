/*
 * Read-only row data for PropertyView, with label, value and type fixed at construction. The
 * labelled constructor leaves type null; the empty one sets only STRING.
 */
package org.valrito.hadith.presentation.base.widgets

class Property {
    var label: String? = null
        private set
    var value: Any? = null
        private set
    var type: Type? = null
        private set

    constructor(label: String, value: Any) {
        this.label = label
        this.value = value
    }

    constructor() {
        type = Type.STRING
    }

    enum class Type {
        STRING,
        INTEGER,
        DATE_TIME,
        URL,
        EMAIL,
        TEL
    }
}
