// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhotoContent.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
  private final List<SharePhoto> photos;

  private SharePhotoContent(Builder builder) {
    // The content URL is always null here; the SDK's builder can set it.
    super(null);
    photos = builder.photos;
  }

  public List<SharePhoto> getPhotos() {
    return photos;
  }

  public static final class Builder {
    private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

    public Builder addPhoto(SharePhoto photo) {
      photos.add(photo);
      return this;
    }

    public SharePhotoContent build() {
      return new SharePhotoContent(this);
    }
  }
}
