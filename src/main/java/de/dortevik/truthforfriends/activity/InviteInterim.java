package de.dortevik.truthforfriends.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.R;

import de.dortevik.truthforfriends.api.entities.FbPost;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.flurry.Flurry;
import de.dortevik.truthforfriends.model.CurrentGameState;
import de.dortevik.truthforfriends.widgets.CountDownButton;
import de.dortevik.truthforfriends.widgets.NullableRemoteImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Invite Friends Interim.
 */
public class InviteInterim extends AbstractActivity implements View.OnClickListener {

    /** Maximum number of facebook friends which can be invited. */
    private static final int MAX_CHECKED_COUNT = 50;
    /** Number of facebook friends showed at top (pre-checked). */
    private static final int RANDOM_TOP_FRIENDS_COUNT = 4;

    /** Countdown duration in seconds. */
    private static final int COUNTDOWN_DURATION_S = 5;

    /** Number of friends selected for invitation. */
    private TextView tvCheckedCount;

    /** List of pre-selected friends (in case "Invite all" is clicked). */
    private List<String> preCheckedFriends;

    /** List of currently checked friends. */
    private HashSet<String> checkedFriends;

    /** Friends listview. */
    private ListView llFriends;

    /** Friends list. */
    private List<User> friends;

    /** Cancel button(with countdown). */
    private CountDownButton btnCancel;

    /** Invite All checkbox. */
    private CheckBox chkInviteAll;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inviteinterim);

        Flurry.trackInviteInterstitialView(true);

        llFriends = (ListView) findViewById(R.id.llFriends);

        tvCheckedCount = (TextView) findViewById(R.id.tvCheckedCount);

        btnCancel = (CountDownButton) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        findViewById(R.id.btnInvite).setOnClickListener(this);

        chkInviteAll = (CheckBox) findViewById(R.id.chkInviteAll);
        chkInviteAll.setChecked(true);
        chkInviteAll.setOnClickListener(this);

        // Both collections hold Facebook uids (getFbUid), not server ids.
        checkedFriends = new HashSet<String>(MAX_CHECKED_COUNT);
        preCheckedFriends = new ArrayList<String>(MAX_CHECKED_COUNT);

        // show friends
        CurrentGameState state = CurrentGameState.get();
        // This list is reordered in place by the next call, so the shared game state list is
        // changed too.
        this.friends = state.getInviteFriendList();

        // Order matters: preselection reads the first RANDOM_TOP_FRIENDS_COUNT entries as the
        // random top friends.
        pullRandomUsersToTop();
        preselectRandomUsers();
        llFriends.setAdapter(new FriendsAdapter());
        llFriends.setOnItemClickListener(new FriendClickListener());
    }

    /**
     * Pull {@value InviteInterim#RANDOM_TOP_FRIENDS_COUNT} random users from whole friendlist
     * to position 0..x.
     */
    private void pullRandomUsersToTop() {
        // choose first x random friends (pre-checked for invitation)
        int size = this.friends.size();
        // Only runs with more than four friends; with four or fewer the list order is left as is
        // and all of them end up pre-checked anyway.
        if (size > RANDOM_TOP_FRIENDS_COUNT) {
            // Each pass removes a random user and inserts it at index 0, so earlier picks shift
            // down. The same user can be drawn twice, and a user already pulled can be drawn
            // again. The top four are random but not guaranteed distinct draws.
            for (int i = 0; i < RANDOM_TOP_FRIENDS_COUNT; i++) {
                // find random index
                int randomIndex = (int) (Math.random() * size);

                // get random user
                User user = this.friends.remove(randomIndex);

                // add user at beginning of list (bad: n^2...)
                friends.add(0, user);
            }
        }
    }

    /**
     * Pre-select up to MAX_CHECKED_COUNT friends.
     */
    private void preselectRandomUsers() {
        // Assumes pullRandomUsersToTop() already ran, so indices 0..RANDOM_TOP_FRIENDS_COUNT-1
        // hold the random top friends.
        int friendsCount = this.friends.size();
        // add all "random" friends for pre-checked list
        for (int randomIndex = 0; randomIndex < RANDOM_TOP_FRIENDS_COUNT && randomIndex < friendsCount; randomIndex++) {
            this.preCheckedFriends.add(this.friends.get(randomIndex).getFbUid());
        }

        // additionally check x friends randomly: compute number of random friends to pick
        int randomFriendsCount = Math.min(friendsCount - RANDOM_TOP_FRIENDS_COUNT, MAX_CHECKED_COUNT
                - RANDOM_TOP_FRIENDS_COUNT);

        // Negative or zero when the list has four friends or fewer. Example: 3 friends gives
        // min(-1, 46) = -1, so no extra picks are made. With 100 friends it gives min(96, 46) =
        // 46, for 4 + 46 = 50 pre-checked in total.
        if (randomFriendsCount > 0) {
            // add remaining users to list
            List<Integer> randomIndices = new ArrayList<Integer>(friendsCount);
            // Starts after the top block so no top friend is picked twice. Together the two loops
            // add at most MAX_CHECKED_COUNT uids.
            for (int j = RANDOM_TOP_FRIENDS_COUNT; j < friendsCount; j++) {
                randomIndices.add(j);
            }
            // A shuffle of distinct indices gives a sample without repeats. Taking the first
            // randomFriendsCount entries picks distinct friends.
            Collections.shuffle(randomIndices);

            for (int k = 0; k < randomFriendsCount; k++) {
                // add user
                Integer randomIndex = randomIndices.get(k);
                this.preCheckedFriends.add(this.friends.get(randomIndex).getFbUid());
            }
        }

        // Pre-checked and checked start out identical. The set collapses duplicate uids, so its
        // size can be below preCheckedFriends.size().
        for (String fbUserUid : preCheckedFriends) {
            // add all users to selection
            checkedFriends.add(fbUserUid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // update checked count text
        updateCountAndInviteAllCheckbox();

        // start countdown
        btnCancel.setTextAfterCountDown(R.string.next);
        btnCancel.startCountDown(COUNTDOWN_DURATION_S);
    }

    /** Update checked friend count and "Invite all" checkbox. */
    private void updateCountAndInviteAllCheckbox() {
        final int checkedCount = this.checkedFriends.size();
        final int totalCount = this.friends.size();

        // update text
        String countText = getString(R.string.inviteInterstitialXFromYSelected, checkedCount, totalCount);
        tvCheckedCount.setText(countText);

        // update invite all checkbox
        if (checkedCount == totalCount || checkedCount == MAX_CHECKED_COUNT) {
            chkInviteAll.setChecked(true);
        } else {
            chkInviteAll.setChecked(false);
        }
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                gotoMainActivity();
                break;

            case R.id.chkInviteAll:
                // check all/uncheck all
                if (chkInviteAll.isChecked()) {
                    // add all pre-checked friends to full list.
                    for (int i = 0; i < preCheckedFriends.size()
                            && checkedFriends.size() < MAX_CHECKED_COUNT; i++) {
                        String fbUid = preCheckedFriends.get(i);
                        checkedFriends.add(fbUid);
                    }
                } else {
                    // clear all
                    checkedFriends.clear();
                }
                // Rows are rebound from checkedFriends in getView, so visible checkboxes must be
                // redrawn after a bulk change.
                llFriends.invalidateViews();
                // update checked count text and checkbox
                updateCountAndInviteAllCheckbox();
                break;
            case R.id.btnInvite:
                showFacebookRequestDialog();
                break;
        }
    }

    /** Show app request dialog with selected friend list. */
    private void showFacebookRequestDialog() {
        // get app request template
        FbPost fbPost = getApplicationContext().getFbPosts().get(FbPost.Type.APP_REQUEST);

        Bundle parameters = new Bundle();
        // The template's format specifier receives the current user's name.
        parameters.putString("message", String.format(fbPost.getTextTemplate(), getCachedUser().getName()));
        // Recipients are sent as a comma-separated uid list. An empty selection gives an empty
        // "to" value.
        parameters.putString("to", StringUtils.join(checkedFriends, ","));

        auth.facebook.dialog(this, "apprequests", parameters, new Facebook.DialogListener() {
            /*
             * (non-Javadoc)
             * @see com.facebook.android.Facebook.DialogListener#onFacebookError(com.facebook.android.FacebookError)
             */
            @Override
            public void onFacebookError(FacebookError e) {
                errorHandler.showFacebookErrorAndBackOff(e.getLocalizedMessage());
            }

            /*
             * (non-Javadoc)
             * @see com.facebook.android.Facebook.DialogListener#onError(com.facebook.android.DialogError)
             */
            @Override
            public void onError(DialogError e) {
                errorHandler.showFacebookErrorAndBackOff(e.getLocalizedMessage());
            }

            /*
             * (non-Javadoc)
             * @see com.facebook.android.Facebook.DialogListener#onComplete(android.os.Bundle)
             */
            @Override
            public void onComplete(Bundle values) {
                // Reports the number of checked friends, not how many requests the dialog actually
                // sent.
                Flurry.trackDidInviteInterstitial(checkedFriends.size());
                gotoMainActivity();
            }

            /*
             * (non-Javadoc)
             * @see com.facebook.android.Facebook.DialogListener#onCancel()
             */
            @Override
            public void onCancel() {
            }
        });
    }

    /** Item click listener: toggles checkbox (view) and add user to checked friends. */
    private class FriendClickListener implements AdapterView.OnItemClickListener {

        /*
         * (non-Javadoc)
         * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // retrieve selected user
            User user = (User) parent.getItemAtPosition(pos);
            String fbUid = user.getFbUid();

            // find checkbox
            CheckBox chkInvite = (CheckBox) view.findViewById(R.id.chkInvite);

            // The row checkbox mirrors checkedFriends, which getView sets on every bind. Checking
            // is silently refused once 50 are selected.
            if (chkInvite.isChecked()) {
                // remove user from list
                checkedFriends.remove(fbUid);
                chkInvite.setChecked(false);
            } else if (checkedFriends.size() < MAX_CHECKED_COUNT) {
                // add current user
                checkedFriends.add(fbUid);
                chkInvite.setChecked(true);
            }

            updateCountAndInviteAllCheckbox();
        }
    }

    /** Friend list adapter. */
    private class FriendsAdapter extends BaseAdapter {

        /** Layout inflater. */
        private LayoutInflater inflater;

        /** Constructor. */
        public FriendsAdapter() {
            inflater = LayoutInflater.from(InviteInterim.this);
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // use server id
            return friends.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            User user = (User) getItem(position);
            String fbUid = user.getFbUid();

            View view;

            // try to reuse view
            if (convertView == null) {
                view = inflater.inflate(R.layout.inviteinterim_entry, null);
            } else {
                view = convertView;
            }

            NullableRemoteImageView rivImage = (NullableRemoteImageView) view.findViewById(R.id.rivImage);
            rivImage.loadImageUrl(user.getImageUrl(), true);

            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            tvName.setText(user.getName());

            // Reused rows keep the previous row's state, so the checkbox must be set explicitly
            // both ways.
            if (checkedFriends.contains(fbUid)) {
                ((CheckBox) view.findViewById(R.id.chkInvite)).setChecked(true);
            } else {
                ((CheckBox) view.findViewById(R.id.chkInvite)).setChecked(false);
            }

            return view;
        }
    }

}
