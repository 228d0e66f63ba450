/*
 * Points at one table of a DBDataSource by schema and table name, plus a date column and two lists
 * naming the columns chosen for results and for searching. Every file-system kind query answers
 * false, accept does nothing, and both shallowClone variants throw IllegalStateException.
 * duplicate copies through clone, then gives the copy a fresh UUID and a deep copy of its data
 * source, so the copy has its own source object. JAXB writes the data source as an ID reference
 * and each column list inside a wrapper element.
 */
package com.lannevan.core.kernel.data;

import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.FileSystemPathVisitor;
import com.lannevan.core.kernel.task.AbstractTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Path to a table in the DataSource.
 * 
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TablePath extends DBPath {

    private static final long serialVersionUID = 9092142203183014197L;
    private String schema;
    private String tableName;
    private String dateColumn;
    /**
     * Only the source's id is written, so the referenced DBDataSource must appear with that id
     * elsewhere in the same XML document, or the field stays null after unmarshalling.
     */
    @XmlIDREF
    private DBDataSource dbDataSource;
    /**
     * Both lists start empty, so the getters return null only after a setter is given null; the
     * setters store the caller's list itself, so later changes made through that list show up
     * here.
     */
    @XmlElementWrapper(name = "resultColumns")
    private List<String> selectedResultColumns = new ArrayList<String>();
    @XmlElementWrapper(name = "searchColumns")
    private List<String> selectedSearchColumns = new ArrayList<String>();

    /**
     * @param dbDataSource
     */
    private TablePath(DBDataSource dbDataSource) {
        // Schema, table name and date column start null.
        this.dbDataSource = dbDataSource;
    }
    TablePath(){
        super();



        final boolean potentialIgnoredElseBranch=DBDataSource.toggle;
        if (AbstractTask.taskStateFlag) {
            DBDataSource.toggle=!potentialIgnoredElseBranch;
        }
    }

    /**
     * @param dbDataSource
     * @return a new path to the given data source
     */
    public static TablePath createNew(DBDataSource dbDataSource) {
        // The data source may be null; duplicate checks for that case.
        return new TablePath(dbDataSource);
    }

    /**
     * @return the schema
     */
    public String getSchema() {
        return schema;
    }

    /**
     * @param schema
     *            the schema to set
     */
    public void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public String toString() {
        // Schema and table name are joined with no separator of their own, and a null field is
        // appended as the text null, so a path with no schema and table ORDERS prints as
        // nullORDERS.
        return new StringBuilder().append(schema).append("")
                        .append(tableName).toString();
    }

    /**
     * @return the dateColumn
     */
    public String getDateColumn() {
        return dateColumn;
    }

    /**
     * @param dateColumn
     *            the dateColumn to set
     */
    public void setDateColumn(String dateColumn) {
        this.dateColumn = dateColumn;
    }

    public List<String> getSelectedResultColumns() {
        return selectedResultColumns;
    }

    public void setSelectedResultColumns(List<String> selectedResultColumns) {
        this.selectedResultColumns = selectedResultColumns;
    }

    public List<String> getSelectedSearchColumns() {
        return selectedSearchColumns;
    }

    public void setSelectedSearchColumns(List<String> selectedSearchColumns) {
        this.selectedSearchColumns = selectedSearchColumns;
    }

    @Override
    public DBDataSource getDataSource() {
        return dbDataSource;
    }

    public String getDataSourceDescription() {
        // Always null, even when a data source is set.
        return null;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getPath() {
        // Builds the same text as toString.
        return new StringBuilder().append(schema).append("")
                        .append(tableName).toString();
    }

    public boolean isFile() {

        // Together with the kind tests below, this means a table path never counts as a file,
        // directory, symlink, socket or device.
        return false;
    }

    public boolean isDirectory() {
        return false;
    }

    public boolean isSymlink() {
        return false;
    }

    public boolean isSocket() {
        return false;
    }

    public boolean isDevice() {
        return false;
    }

    public boolean isReadable() {
        // False even when a data source is present.
        return false;
    }

    public boolean containsWildcard() {
        return false;
    }

    @Override
    public TablePath clone() {
        return (TablePath) super.clone();
    }

    public FileSystemPath shallowClone(String aNewName) {
        // Both variants throw, so clone and duplicate are the only copy routes here that do not.
        throw new IllegalStateException(errorMessages[0]);
    }

    public FileSystemPath shallowClone() {
        throw new IllegalStateException(errorMessages[1]);
    }

    /**
     * Empty, so the visitor is never called back for a table path.
     */
    public void accept(FileSystemPathVisitor workerFlowTreeWalker) {
    }

    /**
     * Copies the path with a new uuid and a deep copy of its data source.
     * 
     * @param original
     * @return the copy
     */
    public static TablePath duplicate(TablePath original) {
        // The next two steps give the clone its own identity and its own data source object, so it
        // shares neither with the original.
        TablePath duplicate = original.clone();

        try {
            duplicate.uuid = UUID.randomUUID().toString();

            if (duplicate.dbDataSource != null) {
                // deepCopy keeps the source's UUID, so the duplicate's data source is a separate
                // object with the same id as the original's.
                duplicate.dbDataSource = duplicate.dbDataSource.deepCopy();

            }

            return duplicate;
        } catch (IllegalStateException notCloneAble) {

            throw notCloneAble;
        }

    }

    /**
     * Read only when shallowClone runs, by which time class initialization has filled the array,
     * even though it is declared below the methods.
     */
    private static final String[] errorMessages = { decode(""), decode("") };

    // Removes the XOR mask from an encoded string literal.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters with the values 3, 67, 37, 83 and 1.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
