/*
 * Handles clicks for a list fragment. The kind chosen at construction picks the action: 0 reloads,
 * 1 opens a sort and quality-filter dialog, 2 starts or cancels a stream check, and any other
 * value flips the hide-broken setting. Each branch reads or writes state on the shared
 * BaseListFragment, such as sortMode, qualityFilter, checkJob and the "stream_health" preferences,
 * so the listener holds no state beyond its two final fields.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import app.vellavia.VellaViaChecker;

import com.telnenex.lit_iptv.R;
import com.telnenex.lit_iptv.data.model.Channel;
import com.telnenex.lit_iptv.ui.upgrade.UpgradeActivity;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlinx.coroutines.Job;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ChannelListClickListener implements View.OnClickListener {
    /**
     * Selects the branch onClick runs. Every value other than 0, 1 and 2 falls through to the
     * hide-broken toggle.
     */
    public final int kind;
    public final BaseListFragment fragment;

    public ChannelListClickListener(BaseListFragment baseListFragment, int kind) {
        this.kind = kind;
        this.fragment = baseListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.fragment.reload();
                return;
            case 1:
                {
                    BaseListFragment fragment = this.fragment;
                    // The label and value arrays are parallel: index i of a label matches index i
                    // of its value. Both value arrays go to the Apply listener together with the
                    // radio groups.
                    String[] sortLabels = {"Default", "A \u2192 Z", "Z \u2192 A", "Recently Watched"};
                    String[] sortValues = {"default", "az", "za", "recent"};
                    String[] qualityLabels = {"All Qualities", "4K only", "FHD only", "HD only", "SD only"};
                    String[] qualityValues = {"all", "4K", "FHD", "HD", "SD"};
                    LinearLayout layout = new LinearLayout(fragment.requireContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    // Padding is set in dp and turned into pixels with the screen density. At
                    // density 2.0 the sides get 48 px, the top 32 px and the bottom 16 px.
                    float density = layout.getResources().getDisplayMetrics().density;
                    int horizontalPadding = (int) (24 * density);
                    float largeGap = 16;
                    float smallGap = 8;
                    layout.setPadding(horizontalPadding, (int) (largeGap * density), horizontalPadding, (int) (density * smallGap));
                    TextView sortTitle = new TextView(fragment.requireContext());
                    sortTitle.setText("Sort");
                    sortTitle.setTextSize(14.0F);
                    sortTitle.setTypeface(sortTitle.getTypeface(), Typeface.BOLD);
                    sortTitle.setPadding(0, 0, 0, (int) (sortTitle.getResources().getDisplayMetrics().density * smallGap));
                    layout.addView(sortTitle);
                    RadioGroup sortGroup = new RadioGroup(fragment.requireContext());
                    // A sortMode that is not in sortValues gives -1, so the dialog falls back to
                    // the first option, "Default".
                    int selectedSort = ArraysKt.indexOf(sortValues, fragment.sortMode);
                    if (selectedSort < 0) {
                        selectedSort = 0;
                    }
                    // The bound of 4 matches the four sort entries. Adding an option means
                    // changing both arrays and this count.
                    for (int i = 0; i < 4; i++) {
                        String label = sortLabels[i];
                        RadioButton button = new RadioButton(fragment.requireContext());
                        button.setText(label);
                        // Ids encode the index as i + 1000, for example 1002 for "za". Quality
                        // buttons use i + 2000, so ids from the two groups never collide.
                        button.setId(i + 1000);
                        button.setChecked(i == selectedSort);
                        button.setFocusable(true);
                        sortGroup.addView(button);
                    }
                    layout.addView(sortGroup);
                    TextView qualityTitle = new TextView(fragment.requireContext());
                    qualityTitle.setText("Filter by Quality");
                    qualityTitle.setTextSize(14.0F);
                    qualityTitle.setTypeface(qualityTitle.getTypeface(), Typeface.BOLD);
                    float titleDensity = qualityTitle.getResources().getDisplayMetrics().density;
                    qualityTitle.setPadding(0, (int) (largeGap * titleDensity), 0, (int) (smallGap * titleDensity));
                    layout.addView(qualityTitle);
                    RadioGroup qualityGroup = new RadioGroup(fragment.requireContext());
                    // This is the same fallback as for sorting: an unknown qualityFilter selects
                    // "all".
                    int selectedQuality = ArraysKt.indexOf(qualityValues, fragment.qualityFilter);
                    if (selectedQuality < 0) {
                        selectedQuality = 0;
                    }
                    for (int i = 0; i < 5; i++) {
                        String label = qualityLabels[i];
                        RadioButton button = new RadioButton(fragment.requireContext());
                        button.setText(label);
                        button.setId(i + 2000);
                        button.setChecked(i == selectedQuality);
                        button.setFocusable(true);
                        qualityGroup.addView(button);
                    }
                    layout.addView(qualityGroup);
                    // Cancel has a null listener, so it only dismisses the dialog. New choices
                    // take effect only through Apply.
                    new AlertDialog.Builder(fragment.requireContext(), android.R.style.Theme_DeviceDefault_Dialog_Alert)
                            .setTitle("Sort & Filter").setView(layout)
                            .setPositiveButton("Apply", new SortFilterClickListener(sortValues, sortGroup, qualityValues, qualityGroup, fragment))
                            .setNegativeButton("Cancel", null).show();
                    return;
                }
            case 2:
                {
                    BaseListFragment fragment = this.fragment;
                    // Non-premium accounts are sent to the upgrade screen, and no check starts.
                    if (!fragment.getAccount().isPremium()) {
                        fragment.startActivity(new Intent(fragment.requireContext(), UpgradeActivity.class));
                    } else {
                        View root = fragment.getView();
                        // If the fragment has no view or no check button, the click does nothing.
                        if (root != null) {
                            Button button = root.findViewById(R.id.btn_check_streams);
                            if (button != null) {
                                Job job = fragment.checkJob;
                                // One button toggles both ways. While checkJob is active, a click
                                // cancels the job and restores the label instead of starting a new
                                // check.
                                if (job != null && job.isActive()) {
                                    job.cancel(null);
                                    button.setText("Check Streams");
                                    Toast.makeText(fragment.requireContext(), "Check cancelled", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Only Channel entries among the displayed items are kept;
                                    // other item types are skipped.
                                    Iterable<?> items = fragment.getDisplayedItems();
                                    ArrayList<Channel> channels = new ArrayList<>();
                                    for (Object item : items) {
                                        if (item instanceof Channel) {
                                            channels.add((Channel) item);
                                        }
                                    }
                                    // Only channels with a direct URL can be checked
                                    ArrayList<Pair<Integer, String>> streams = new ArrayList<>();
                                    for (Channel channel : channels) {
                                        String directUrl = channel.getDirectUrl();
                                        Pair<Integer, String> stream;
                                        if (directUrl == null) {
                                            stream = null;
                                        } else {
                                            // Each pair carries the channel's stream id together
                                            // with its URL.
                                            Integer streamId = channel.getStreamId();
                                            stream = new Pair<>(streamId, directUrl);
                                        }
                                        if (stream != null) {
                                            streams.add(stream);
                                        }
                                    }
                                    // When nothing is checkable, no job starts and checkJob keeps
                                    // its old, inactive value.
                                    if (streams.isEmpty()) {
                                        Toast.makeText(fragment.requireContext(), "No streams to check", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The label starts at zero of the total, for example
                                        // "Cancel (0/12)" for 12 streams. checkStreams gets the
                                        // same button and list.
                                        button.setText("Cancel (0/" + streams.size() + ")");
                                        // The job runs in the fragment's lifecycle scope. It is
                                        // stored in checkJob so that a later click can find and
                                        // cancel it.
                                        fragment.checkJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), EmptyCoroutineContext.INSTANCE,
                                                CoroutineStart.DEFAULT, (scope, cont) -> StreamCheckJobKt.checkStreams(fragment, streams, button, cont));
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    BaseListFragment fragment = this.fragment;
                    VellaViaChecker healthChecker = fragment.getHealthStore();
                    // The stored flag is negated, so each click flips it. Since the default is
                    // false, the first click turns hiding on.
                    boolean hideBroken = !fragment.getHealthStore().getContext().getSharedPreferences("stream_health", 0).getBoolean("hide_broken", false);
                    // The new flag is written before the text and list refresh calls below run.
                    healthChecker.getContext().getSharedPreferences("stream_health", 0).edit().putBoolean("hide_broken", hideBroken).apply();
                    fragment.updateHideBrokenText();
                    fragment.refreshList();
                    return;
                }
        }
    }
}
