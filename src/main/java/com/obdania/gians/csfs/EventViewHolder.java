/*
 * Caches the child views of one event row so each is found by id only once. fromView finds them in
 * the given row view, and bind then copies an EventItem's image, type, id, texts and contacts into
 * them, so one holder can be rebound to a different event. The row layout must contain every id
 * that fromView looks up, or bind fails on a null view.
 */
package com.obdania.gians.csfs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A View holder pattern implementation for event item views.
 *
 */
public class EventViewHolder {
  private ImageView thumbnail;
  private TextView type;
  private TextView eventId;
  private TextView headline;
  private TextView subtitle;
  private TextView thirdLine;
    private TextView telephone;
    private TextView email;
    private TextView website;

  public static EventViewHolder fromView(View v) {
    EventViewHolder tag = new EventViewHolder();
    tag.thumbnail = (ImageView) v.findViewById(R.id.image);
    tag.type = (TextView) v.findViewById(R.id.type);
    tag.eventId = (TextView) v.findViewById(R.id.event_id);
    tag.headline = (TextView) v.findViewById(R.id.headline);
    tag.subtitle = (TextView) v.findViewById(R.id.subtitle);
    tag.thirdLine = (TextView) v.findViewById(R.id.third_line);
      tag.telephone = (TextView) v.findViewById(R.id.telephone);
      tag.email = (TextView) v.findViewById(R.id.email);
      tag.website = (TextView) v.findViewById(R.id.website);
    return tag;
  }

  public void bind(EventItem event) {
    thumbnail.setImageResource(event.getImageResource());
    type.setText(event.getType());
    // The int id is converted to a string first, because passing an int to setText would be read
    // as a string resource id.
    eventId.setText(String.valueOf(event.getId()));
    headline.setText(event.getHeadline());
    subtitle.setText(event.getSubtitle());
    thirdLine.setText(event.getThirdLine());
    // Limits the third line to a single line each time an event is bound.
    thirdLine.setSingleLine();
      telephone.setText(event.getTelephone());
      email.setText(event.getEmail());
      website.setText(event.getWebsite());
  }
}
