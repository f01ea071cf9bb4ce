// Stand-in for libby (relocated into JalveZa): a Maven artifact to download and load, built as JalveZaPlugin.onLoad builds it.
package com.jalveza.plugin.libs.libby;

import java.util.Objects;

public final class Library {

    private final String groupId;
    private final String artifactId;
    private final String version;

    private Library(String groupId, String artifactId, String version) {
        this.groupId = Objects.requireNonNull(groupId, "groupId");
        this.artifactId = Objects.requireNonNull(artifactId, "artifactId");
        this.version = Objects.requireNonNull(version, "version");
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Path in a Maven repository, e.g. org/xerial/sqlite-jdbc/3.46.0.0/sqlite-jdbc-3.46.0.0.jar. */
    public String getPath() {
        return groupId.replace('.', '/') + "/" + artifactId + "/" + version + "/" + artifactId + "-" + version + ".jar";
    }

    @Override
    public String toString() {
        return groupId + ":" + artifactId + ":" + version;
    }

    /**
     * This builder takes only the group, artifact and version, while libby's own builder also
     * accepts a checksum and relocations, which this stub cannot carry or apply.
     */
    public static final class Builder {
        private String groupId;
        private String artifactId;
        private String version;

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder artifactId(String artifactId) {
            this.artifactId = artifactId;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Library build() {
            return new Library(groupId, artifactId, version);
        }
    }
}
