// Stand-in for the outside SparkleMotion library, written from the app's calls: a range of pager
// positions.
package com.valvidor.sparklemotion;

/**
 * An inclusive range of pager positions on which a decor is shown or an animation runs.
 */
public class Page {

    final int start;
    final int end;

    private Page(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static Page singlePage(int page) {
        return new Page(page, page);
    }

    public static Page pageRange(int start, int end) {
        return new Page(Math.min(start, end), Math.max(start, end));
    }

    boolean contains(int position) {
        return position >= start && position <= end;
    }
}
