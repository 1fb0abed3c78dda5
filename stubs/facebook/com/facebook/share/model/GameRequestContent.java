// Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent.
package com.facebook.share.model;

public final class GameRequestContent {
  public enum Filters { APP_USERS, APP_NON_USERS }

  private final String data;
  private final Filters filters;
  private final String title;
  private final String message;

  private GameRequestContent(Builder builder) {
    data = builder.data;
    filters = builder.filters;
    title = builder.title;
    message = builder.message;
  }

  public String getData() {
    return data;
  }

  public Filters getFilters() {
    return filters;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public static class Builder {
    private String data;
    private Filters filters;
    private String title;
    private String message;

    public Builder setData(String data) {
      this.data = data;
      return this;
    }

    public Builder setFilters(Filters filters) {
      this.filters = filters;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setMessage(String message) {
      this.message = message;
      return this;
    }

    public GameRequestContent build() {
      return new GameRequestContent(this);
    }
  }
}
