/*
 * Stand-in for the Integrate client's report value: the fields of a report's metadata, built with builder().
 */
package io.toro.integrate.report;

import java.util.Objects;

public final class Report {

    private final String id, name, path, version, favicon, title, description;

    private Report(Builder b) {
        id = b.id;
        name = b.name;
        path = b.path;
        version = b.version;
        favicon = b.favicon;
        title = b.title;
        description = b.description;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String path() {
        return path;
    }

    public String version() {
        return version;
    }

    public String favicon() {
        return favicon;
    }

    public String title() {
        return title;
    }

    public String description() {
        return description;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Report)) {
            return false;
        }
        Report o = (Report) obj;
        return Objects.equals(id, o.id) && Objects.equals(name, o.name) && Objects.equals(path, o.path)
                && Objects.equals(version, o.version) && Objects.equals(favicon, o.favicon)
                && Objects.equals(title, o.title) && Objects.equals(description, o.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, path, version, favicon, title, description);
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Builder {

        private String id, name, path, version, favicon, title, description;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder favicon(String favicon) {
            this.favicon = favicon;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Report build() {
            return new Report(this);
        }
    }
}
