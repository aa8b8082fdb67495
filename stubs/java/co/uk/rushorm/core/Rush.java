// Replacement for Rush ORM's Rush: an object stored in the Rush SQLite database.
package co.uk.rushorm.core;

public interface Rush {
    void save();

    void delete();
}
