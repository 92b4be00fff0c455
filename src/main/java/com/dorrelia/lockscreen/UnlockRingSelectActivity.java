/*
 * Lets the user choose the unlock sound from the resource ids in LockScreenUtils.ringtoneIds,
 * shown as "Ring 1", "Ring 2" and so on, with a tick on the current choice. A row's play button
 * only previews its sound. Tapping the row previews it, saves the list position as the pref, sets
 * it on LockSounds and locks the screen. One MediaPlayer, created in initData and released in
 * onDestroy, plays every preview.
 */
package com.dorrelia.lockscreen;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatec.common.PrefUtils;
import com.peltatec.lockscreenbase.LockSounds;
import com.peltatec.uilib.BaseActivity;

public class UnlockRingSelectActivity extends BaseActivity {
    private MediaPlayer mediaPlayer;
    private ListView ringList;
    private RingAdapter ringAdapter;
    /**
     * Zero-based index into ringtoneIds; the row at this position gets the tick.
     */
    private int selectedRing = 0;

    private void playRing(int resId) {
        try {
            AssetFileDescriptor fileDescriptor = getResources().openRawResourceFd(resId);
            // reset returns the reused player to its idle state so a new data source can be set
            // after an earlier preview.
            mediaPlayer.reset();
            // The offset and declared length pick out this resource's bytes inside the package
            // file.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getDeclaredLength());
            fileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Any failure, such as a missing resource or a prepare error, is only logged. No sound
            // plays, and the caller's save and lock steps still run.
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        ringList = findView(R.id.ring_listview);
    }

    @Override
    protected void initData() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The saved value is a list position, so it must be below ringtoneIds.length for the tick
        // and playback to line up.
        selectedRing = PrefUtils.getIntOrResDefault(R.string.pref_key_unlock_ring_i, R.integer.pref_def_val_unlock_ring);
        ringList.setAdapter(ringAdapter = new RingAdapter());
    }

    @Override
    protected void initListeners() {
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ringList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes the sound played, the saved pref and the LockSounds
                // resource, so all three agree.
                playRing(LockScreenUtils.ringtoneIds[position]);
                PrefUtils.putInt(R.string.pref_key_unlock_ring_i, position);
                LockSounds.setUnlockSoundRes(LockScreenUtils.ringtoneIds[position]);
                selectedRing = position;
                ringAdapter.notifyDataSetChanged();

                // Locks the screen right away so the new unlock sound can be heard at once.
                LockService.lockScreen(UnlockRingSelectActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_ring_select);

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes initData has created the player; it is released once, here.
        mediaPlayer.release();
    }

    private class RingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LockScreenUtils.ringtoneIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so everything below binds again to the current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_ring_item, null);
            }

            TextView text = convertView.findViewById(R.id.ring_name);
            View btnPlay = convertView.findViewById(R.id.btn_play);
            View selectedTick = convertView.findViewById(R.id.selected_tick);
            // A new listener is set on each bind, so a recycled row plays its current position,
            // not the one it was first inflated for.
            btnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playRing(LockScreenUtils.ringtoneIds[position]);
                }
            });

            text.setText("Ring " + (position + 1));
            // Both branches set visibility; otherwise a recycled row could keep a tick from its
            // earlier position.
            if (position == selectedRing) {
                selectedTick.setVisibility(View.VISIBLE);
            } else {
                selectedTick.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
}
