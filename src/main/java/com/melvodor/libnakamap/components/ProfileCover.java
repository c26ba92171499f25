/*
 * Inflates the cover layout into itself and looks up its parts by id each time they are needed.
 * setContentLayout swaps the view inside the content container and keeps it for getContentView,
 * which returns null until then. The cover and icon images load through the FramedImageLoader
 * views found by id.
 */
package com.melvodor.libnakamap.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melvodor.nakamap.sdk.ResourceUtils;

/**
 * The top of a profile: the cover image area with the icon, and below it a content layout.
 */
public class ProfileCover extends LinearLayout {
	private View contentView;

	public ProfileCover(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, ResourceUtils.getId("layout", "nakamap_profile_cover"), this);
	}

	public final void setContentLayout(final int layoutId) {
		ViewGroup container = (ViewGroup) findViewById(ResourceUtils.getId("id", "nakamap_profile_cover_content"));
		container.removeAllViews();
		// Inflating with attachToRoot false returns the new view itself and still applies the
		// container's layout params to it.
		contentView = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
		container.addView(contentView);
	}

	public final View getContentView() {
		return contentView;
	}

	public final View getIconChangeButton() {
		return findViewById(ResourceUtils.getId("id", "nakamap_profile_icon_change_button"));
	}

	public final void setCoverImage(final String url) {
		image("nakamap_profile_cover_image").loadImage(url);
	}

	public final void setIconImage(final String url) {
		image("nakamap_profile_icon_image").loadImage(url);
	}

	public final void setIconChangeButtonVisible(final boolean visible) {
		getIconChangeButton().setVisibility(visible ? VISIBLE : GONE);
	}

	public final void setCoverChangeButtonVisible(final boolean visible) {
		findViewById(ResourceUtils.getId("id", "nakamap_profile_cover_change_button"))
				.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * The named ids must belong to FramedImageLoader views in the cover layout, or the cast fails.
	 */
	private FramedImageLoader image(final String id) {
		return (FramedImageLoader) findViewById(ResourceUtils.getId("id", id));
	}
}
