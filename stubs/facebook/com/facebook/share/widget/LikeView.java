// Stand-in for the Facebook SDK's com.facebook.share.widget.LikeView (its ObjectType only).
package com.facebook.share.widget;

public class LikeView {
  public enum ObjectType {
    UNKNOWN("unknown"), OPEN_GRAPH("open_graph"), PAGE("page");

    private final String value;

    ObjectType(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }
  }
}
