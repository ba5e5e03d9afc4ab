/* Stand-in (see Realm): which file a Realm opens, at which schema version, and its migration. */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File directory;
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.directory = builder.directory;
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public String getRealmFileName() {
        return name;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    File getFile() {
        return new File(directory, name);
    }

    public static class Builder {
        private File directory;
        private String name;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            // Without a directory or a name this stub throws, unlike Realm, whose Builder defaults
            // to the app's files directory and the file name default.realm.
            if (directory == null || name == null) {
                throw new IllegalStateException("A configuration needs a directory and a file name");
            }
            return new RealmConfiguration(this);
        }
    }
}
