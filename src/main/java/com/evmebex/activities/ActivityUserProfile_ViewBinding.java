/*
 * Connects the views of the user profile screen to the fields of an ActivityUserProfile and
 * releases them again. Construction looks up every view by its layout ID under a root view and
 * stores it on the activity, and unbind() sets the same fields back to null. Construction has to
 * come before unbind(), and unbind() works only once per binding.
 */
package com.evmebex.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmebex.R;
import com.evmebex.views.StatisticsView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

public class ActivityUserProfile_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields are filled. It becomes null after unbind(), which is how a
   * second unbind() call is detected.
   */
  private ActivityUserProfile target;

  public ActivityUserProfile_ViewBinding(ActivityUserProfile target) {
    // Uses the window's decor view as the search root, so views anywhere in the activity's window
    // hierarchy can be found. The activity's content must already be set for the lookups below to
    // succeed.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityUserProfile_ViewBinding(ActivityUserProfile target, View source) {
    this.target = target;

    // Each lookup finds the view by ID under source and casts it to the given class. The quoted
    // description names the field in the exception ButterKnife raises when the view is missing or
    // has another type, so the layout must hold all these IDs with matching view types.
    target.statsViewDistance = Utils.findRequiredViewAsType(source, R.id.statsviewDistance, "field 'statsViewDistance'", StatisticsView.class);
    target.statsViewDuration = Utils.findRequiredViewAsType(source, R.id.statsviewDuration, "field 'statsViewDuration'", StatisticsView.class);
    target.statsViewMaxSpeed = Utils.findRequiredViewAsType(source, R.id.statsviewMaxSpeed, "field 'statsViewMaxSpeed'", StatisticsView.class);
    target.statsViewMaxAltitude = Utils.findRequiredViewAsType(source, R.id.statsviewMaxAltitude, "field 'statsViewMaxAltitude'", StatisticsView.class);
    target.statsViewNumberRides = Utils.findRequiredViewAsType(source, R.id.statsviewNumberRides, "field 'statsViewNumberRides'", StatisticsView.class);
    target.statsViewCurvecount = Utils.findRequiredViewAsType(source, R.id.statsviewCurvecount, "field 'statsViewCurvecount'", StatisticsView.class);
    // Layout IDs and field names do not always match. For example,
    // cardviewUserprofileRiderskillinfo feeds cardviewRiderskillNotYetInfo, so check both sides
    // when renaming either.
    target.cardviewRiderskillNotYetInfo = Utils.findRequiredViewAsType(source, R.id.cardviewUserprofileRiderskillinfo, "field 'cardviewRiderskillNotYetInfo'", CardView.class);
    target.cardviewPremium = Utils.findRequiredViewAsType(source, R.id.cardviewUserprofilePremium, "field 'cardviewPremium'", MaterialCardView.class);
    target.textUsername = Utils.findRequiredViewAsType(source, R.id.textUsername, "field 'textUsername'", TextView.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.imageAvatar, "field 'imageAvatar'", ImageView.class);
    target.imageButtonNoRiderSkillYet = Utils.findRequiredViewAsType(source, R.id.imageButtonUserProfileInfoNoRiderSkillYet, "field 'imageButtonNoRiderSkillYet'", ImageView.class);
    target.layoutUserProfileStatistics = Utils.findRequiredViewAsType(source, R.id.layoutUserProfileStatistics, "field 'layoutUserProfileStatistics'", CardView.class);
    target.layoutUserProfilePoiList = Utils.findRequiredViewAsType(source, R.id.layoutUserProfilePoiList, "field 'layoutUserProfilePoiList'", RelativeLayout.class);
    target.tabUserProfile = Utils.findRequiredViewAsType(source, R.id.tabLayoutUserProfile, "field 'tabUserProfile'", TabLayout.class);
    target.recyclerPoiList = Utils.findRequiredViewAsType(source, R.id.recycler_poi_list, "field 'recyclerPoiList'", RecyclerView.class);
    target.textNoPOIsYet = Utils.findRequiredViewAsType(source, R.id.text_poi_list_no_pois_yet, "field 'textNoPOIsYet'", TextView.class);
    target.textPremiumUserprofileButton = Utils.findRequiredViewAsType(source, R.id.textPremiumUserprofileButton, "field 'textPremiumUserprofileButton'", TextView.class);
  }

  @Override
  public void unbind() {
    ActivityUserProfile target = this.target;
    // Clearing this.target before the fields means a second call finds null and throws, so each
    // binding is released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the views be garbage-collected while the activity object
    // lives on. Code on the activity must not read these fields after unbind().
    target.statsViewDistance = null;
    target.statsViewDuration = null;
    target.statsViewMaxSpeed = null;
    target.statsViewMaxAltitude = null;
    target.statsViewNumberRides = null;
    target.statsViewCurvecount = null;
    target.cardviewRiderskillNotYetInfo = null;
    target.cardviewPremium = null;
    target.textUsername = null;
    target.imageAvatar = null;
    target.imageButtonNoRiderSkillYet = null;
    target.layoutUserProfileStatistics = null;
    target.layoutUserProfilePoiList = null;
    target.tabUserProfile = null;
    target.recyclerPoiList = null;
    target.textNoPOIsYet = null;
    target.textPremiumUserprofileButton = null;
  }
}
