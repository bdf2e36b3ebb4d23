// Stand-in for the outside SparkleMotion library, written from the app's calls: a view drawn over
// the pager on a range of pages.
package com.valvidor.sparklemotion;

import android.view.View;

/**
 * A view shown over the pager while the current position lies in its page range.
 */
public class Decor {

    final View contentView;
    final Page page;
    final boolean withLayer;

    private Decor(Builder builder) {
        contentView = builder.contentView;
        page = builder.page;
        withLayer = builder.withLayer;
    }

    public static class Builder {
        private final View contentView;
        private Page page = Page.pageRange(0, Integer.MAX_VALUE);
        private boolean withLayer;

        public Builder(View contentView) {
            this.contentView = contentView;
        }

        public Builder setPage(Page page) {
            this.page = page;
            return this;
        }

        /**
         * Draws the view in a hardware layer while the pager scrolls.
         */
        public Builder withLayer() {
            withLayer = true;
            return this;
        }

        public Decor build() {
            return new Decor(this);
        }
    }
}
