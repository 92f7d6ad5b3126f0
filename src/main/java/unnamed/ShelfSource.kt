/*
 * Join row linking one Shelf to one Source through foreign-key columns to form a many-to-many
 * relation, with its own database-generated id.
 */
package unnamed

import org.valrito.android.database.BaseDaoEnabledEx
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "ShelfSource")
class ShelfSource() : BaseDaoEnabledEx<ShelfSource, Long>(), Serializable {
    @DatabaseField(columnName = "Id", generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "ShelfId", foreign = true)
    lateinit var shelf: Shelf

    @DatabaseField(columnName = "SourceId", foreign = true)
    lateinit var source: Source

    /**
     * Sets both lateinit references so that saving writes their ids into the ShelfId and SourceId
     * columns.
     */
    constructor(shelf: Shelf, source: Source) : this() {
        this.shelf = shelf
        this.source = source
    }
}
