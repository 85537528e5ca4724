package unnamed;

/**
 * What a vertical tab shows: its title (text, colours when chosen and not, text size), its badge (a
 * count) and its icon.
 */
public final class TabConfig {

    private TabConfig() {
    }

    public static final class Title {
        final String content;
        final int colorSelected;
        final int colorNormal;
        final int textSize;

        Title(Builder builder) {
            content = builder.content;
            colorSelected = builder.colorSelected;
            colorNormal = builder.colorNormal;
            textSize = builder.textSize;
        }

        public static final class Builder {
            private String content = "";
            private int colorSelected = 0xFF3F8CFF;
            private int colorNormal = 0xFF444444;
            private int textSize = 14;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setTextColor(int selected, int normal) {
                colorSelected = selected;
                colorNormal = normal;
                return this;
            }

            /** In sp. */
            public Builder setTextSize(int size) {
                textSize = size;
                return this;
            }

            public Title build() {
                return new Title(this);
            }
        }
    }

    public static final class Badge {
        final int count;

        Badge(int count) {
            this.count = count;
        }

        public static final class Builder {
            private int count;

            public Builder setBadgeCount(int count) {
                this.count = count;
                return this;
            }

            public Badge build() {
                return new Badge(count);
            }
        }
    }

    /** No caller builds an icon yet: every adapter answers null, and a tab then shows none. */
    public static final class Icon {
        private Icon() {
        }
    }
}
