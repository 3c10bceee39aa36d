/*
 * Shows the user's notes grouped by category in tabs, with pull-to-refresh, adding, deleting,
 * audio playback and image thumbnails. onCreate runs initView, then initTypeDATA fetches the
 * categories. Only a valid, non-empty category list leads to initListView, which builds the tabs,
 * attaches NoteListAdapter, enables swipe refresh and loads the list; the same case also wires the
 * toolbar "添加" button. The typeid field holds the selected category and is shared by tab
 * selection, pull-to-refresh, deletion and the return from PublishNoteActivity, each of which
 * reloads through initListDATA. mNotePads and mTypeList are replaced wholesale by parsed server
 * lists.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.HandyResponseHandler;
import com.android.wxf.sanjian.data.model.BaseModel;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.skd.audiowife.AudioWife;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记事本
 */
public class NotePadActivity extends ToolbarActivity {

    ListView listView;
    NoteListAdapter noteListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    TextView tvHint;

    /**
     * Categories from the server; tab n (n ≥ 1) maps to index n − 1 here.
     */
    List<NOTYPE> mTypeList = new ArrayList<>();

    List<NotePad> mNotePads = new ArrayList<>();

    /**
     * Category id sent as "type" in the note-list request; the empty string stands for the all
     * tab.
     */
    String typeid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notepad);
        initView();
        initTypeDATA();
    }

    /**
     * Needs noteListAdapter, which initListView creates; every caller is reached only after
     * initListView has run.
     */
    private void initListDATA(String typeid) {
        // Clearing and notifying before the request empties the list on screen and hides the empty
        // hint while reloading.
        mNotePads.clear();
        tvHint.setVisibility(View.GONE);
        noteListAdapter.notifyDataSetChanged();

        RequestParams requestParams = new RequestParams();
        requestParams.put("ukey", User.getUserFromDb().uid);
        requestParams.put("type", typeid);
        // Asks for items 0 through 999 in one request; there is no paging.
        requestParams.put("endindex", "999");
        requestParams.put("startindex", "0");
        AsyncHttpHelper.post("/api/get_notelist.ashx", requestParams, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {

                // Stops the swipe spinner however the reply turns out.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                NotePad.NotePadResult notePadResult = GsonUtils.fromJson(responseString, NotePad.NotePadResult.class);
                // A reply that fails to parse gives null, and the list then stays empty with no
                // message.
                if (notePadResult != null) {
                    if (notePadResult.isValid()) {
                        // Replaces the list object; the adapter reads mNotePads on each call, so
                        // the notifyDataSetChanged below is enough.
                        mNotePads = notePadResult.list;
                        if (mNotePads.size() == 0) {
                            tvHint.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(NotePadActivity.this, notePadResult.message, Toast.LENGTH_LONG).show();
                        // Returning skips the notify, because the list was already cleared and
                        // notified at the start.
                        return;
                    }
                }
                noteListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTypeDATA() {
        // Everything else on the screen waits on this reply.
        AsyncHttpHelper.get("api/get_noteType.ashx?ukey=" + User.getUserFromDb().uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                NOTYPE.TypeResult noTypeResult = GsonUtils.fromJson(responseString, NOTYPE.TypeResult.class);
                if (noTypeResult != null) {
                    if (noTypeResult.isValid()) {
                        mTypeList = noTypeResult.list;
                        // Tabs and the add button are set up only when the category list is
                        // non-empty; an empty or missing list shows "网络错误！" instead.
                        if (mTypeList != null && mTypeList.size() > 0) {
                            initListView();
                            ((TextView) mToolbar.findViewById(R.id.righttext)).setText("添加");
                            mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Category names are copied into an array for the chooser, so
                                    // the chosen index which maps straight into mTypeList.
                                    String[] items = new String[mTypeList.size()];
                                    for (int i = 0; i < items.length; i++) {
                                        items[i] = mTypeList.get(i).catename;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(NotePadActivity.this);

                                    builder.setTitle("请选择分类")
                                            .setItems(items, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Request code 1011 is matched in onActivityResult
                                                    // to reload the current category after a note is
                                                    // published.
                                                    startActivityForResult(new Intent(NotePadActivity.this, PublishNoteActivity.class).putExtra("title", "添加").putExtra("id", mTypeList.get(which).cateid), 1011);
                                                }
                                            })
                                            .show();
                                }
                            });
                        } else {
                            Toast.makeText(NotePadActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NotePadActivity.this, noTypeResult.message, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code is, so a cancelled add also refreshes.
        if (requestCode == 1011) {
            initListDATA(typeid);
        }
    }

    private void initListView() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Tab 0 is the all tab; the category tabs follow in mTypeList order, each name padded with
        // four spaces on both sides.
        tabLayout.addTab(tabLayout.newTab().setText("    全部    "));
        for (NOTYPE noType : mTypeList) {
            tabLayout.addTab(tabLayout.newTab().setText("    " + noType.catename + "    "));
        }
        // The listener is set after the tabs are added, so the automatic selection of the first
        // tab does not fire it. The initListDATA call at the end of this method loads the first
        // list instead.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    typeid = "";
                } else {
                    // Example: with categories [A, B], selecting tab 2 sets typeid to B's cateid.
                    typeid = mTypeList.get(tab.getPosition() - 1).cateid;
                }
                initListDATA(typeid);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The adapter is created only once, even if this method runs again.
        if (noteListAdapter == null) {
            noteListAdapter = new NoteListAdapter();
        }
        listView.setAdapter(noteListAdapter);
        // Swipe refresh stays disabled from initView until the categories have loaded.
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initListDATA(typeid);
            }
        });
        initListDATA(typeid);
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        swipeRefreshLayout.setEnabled(false);
        listView = (ListView) findViewById(R.id.listview);
        View mView = new View(this);
        // An empty View is added as a header before any adapter is set, so ListView positions are
        // one greater than adapter positions.
        listView.addHeaderView(mView);
    }

    /**
     * Gson model for one note row of the note-list reply; attachment holds its files, which
     * getView later splits by ftype into audio and images.
     */
    public class NotePad {
        /**
         * cateopt : str
         attachment : [{"type":"str","uploaddt":"str","url2":"str","ftype":"str","lpid":null,"url":"str","attachmentid":0,"url3":"str","fk_id":"str","yzzh":"str","xmid":0}]
         cateoptint : 0
         cateid : str
         noteoptint : null
         notephoto : str
         xmid : 0
         notecontent : str
         noteid : str
         catename : str
         yzzh : str
         noteopt : str
         notevoice : str
         catemark : str
         notetime4 : null
         notetime3 : null
         notepubdtstr : str
         notetitle : str
         notemark : str
         notecontent1 : str
         notecateid : str
         notetime1 : null
         catesta : 0
         notetime2 : null
         */

        public String cateopt;
        public int cateoptint;
        public String cateid;
        public Object noteoptint;
        public String notephoto;
        public int xmid;
        public String notecontent;
        public String noteid;
        public String catename;
        public String yzzh;
        public String noteopt;
        public String notevoice;
        public String catemark;
        public Object notetime4;
        public Object notetime3;
        public String notepubdtstr;
        public String notetitle;
        public String notemark;
        public String notecontent1;
        public String notecateid;
        public Object notetime1;
        public int catesta;
        public Object notetime2;
        /**
         * type : str
         * uploaddt : str
         * url2 : str
         * ftype : str
         * lpid : null
         * url : str
         * attachmentid : 0
         * url3 : str
         * fk_id : str
         * yzzh : str
         * xmid : 0
         */

        public List<AttachmentBean> attachment = new ArrayList<AttachmentBean>();

        /**
         * Envelope for the note-list reply: the "result" array fills list, and BaseModel supplies
         * the isValid check and the message used in initListDATA.
         */
        public class NotePadResult extends BaseModel {
            @SerializedName("result")
            public List<NotePad> list;
        }

        public class AttachmentBean {
            public String type;
            public String uploaddt;
            public String url2;
            public String ftype;
            public Object lpid;
            public String url;
            public int attachmentid;
            public String url3;
            public String fk_id;
            public String yzzh;
            public int xmid;
        }
    }

    /**
     * Gson model for one note category; cateid is sent as the list filter and catename labels the
     * tab and the chooser item.
     */
    public class NOTYPE {

        /**
         * cateopt : str
         * cateid : str
         * catename : str
         * catemark : str
         * catesta : str
         */

        public String cateopt;
        public String cateid;
        public String catename;
        public String catemark;
        public String catesta;

        /**
         * Envelope for the category reply, read in initTypeDATA the same way as NotePadResult.
         */
        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<NOTYPE> list;
        }
    }

    @Override
    public void onPause() {
        // Releasing the shared AudioWife player stops any playing note audio when the screen
        // leaves the foreground.
        AudioWife.getInstance().release();
        super.onPause();
    }

    /**
     * Renders the mNotePads rows; each bind rebuilds the audio and image lists from the note's
     * attachments.
     */
    public class NoteListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNotePads.size();
        }

        @Override
        public Object getItem(int position) {
            return mNotePads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Created fresh on every call, so the click listeners and grid adapter built below
            // capture only this row's attachments.
            final List<NotePad.AttachmentBean> audio = new ArrayList<>();
            final List<NotePad.AttachmentBean> image = new ArrayList<>();

            if (view == null) {
                view = LayoutInflater.from(NotePadActivity.this).inflate(R.layout.item_notepad, null);
                holder = new ViewHolder();
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.audio = view.findViewById(R.id.audio);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.image = (GridView) view.findViewById(R.id.gridview);
                holder.delete = view.findViewById(R.id.delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final NotePad notePad = mNotePads.get(position);

            // The listener is reset on every bind, so a recycled row deletes its current note,
            // captured as notePad.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(NotePadActivity.this).setTitle("是否删除").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletes by noteid with a GET, toasts the reply's message field and
                            // reloads the current category; an unparsable reply is only logged.
                            AsyncHttpHelper.get("/api/post_noteDelete.ashx?ukey=" + User.getUserFromDb().uid + "&id=" + notePad.noteid, null, new HandyResponseHandler() {
                                @Override
                                public void onResponseString(String responseString) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        String ms = jsonObject.optString("message");
                                        Toast.makeText(NotePadActivity.this, ms, Toast.LENGTH_SHORT).show();
                                        initListDATA(typeid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }).setNeutralButton(R.string.cancel, null).show();
                }
            });

            try {
                // Shows the first 10 characters of the publish date string. A null or shorter
                // string throws, is caught, and leaves the view's previous text.
                holder.time.setText(notePad.notepubdtstr.substring(0, 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.content.setText(notePad.notecontent);

            for (NotePad.AttachmentBean bean : notePad.attachment) {
                // Any attachment whose ftype contains "audio" goes to the audio list; all others
                // are treated as images.
                if (bean.ftype.contains("audio")) {
                    audio.add(bean);
                } else {
                    image.add(bean);
                }
            }
            if (audio.size() == 0) {
                holder.audio.setVisibility(View.GONE);
            } else {
                holder.audio.setVisibility(View.VISIBLE);
                holder.audio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The dialog is kept in the alertDialog field so the completion listener
                        // can close it; cancelling it releases the player and re-enables the
                        // button.
                        alertDialog = new AlertDialog.Builder(NotePadActivity.this).setMessage("正在播放...").setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                AudioWife.getInstance().release();
                                holder.audio.setEnabled(true);
                            }
                        }).show();
                        MediaPlayer.OnCompletionListener mOnCompletion = new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                alertDialog.dismiss();
                                holder.audio.setEnabled(true);
                            }
                        };
                        AudioWife
                                mAudioWife = null;
                        // The button stays disabled until playback completes or the dialog is
                        // cancelled, which blocks a second start.
                        holder.audio.setEnabled(false);
                        if (mAudioWife == null) {
                            // Only the row's first audio attachment is played, through the
                            // AudioWife singleton with a throwaway View as its play view.
                            mAudioWife = AudioWife.getInstance().init(NotePadActivity.this, Uri.parse(audio.get(0).url));
                            mAudioWife.setPlayView(new View(NotePadActivity.this));
                        }
                        mAudioWife.setmOnCompletion(mOnCompletion);
                        mAudioWife.play();
                    }
                });
            }
            if (image.size() == 0) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                // Built on each bind over this row's image list; each cell is a new ImageView with
                // no recycling.
                BaseAdapter gridAdapter = new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return image.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return image.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View view, ViewGroup viewGroup) {
                        ImageView imageView = new ImageView(NotePadActivity.this);
                        // Loads url as a 200×200 center-cropped thumbnail, showing qingchu while
                        // loading and on error; a tap opens ShowImageActivity with url2.
                        Picasso.with(NotePadActivity.this).load(image.get(position).url).resize(200, 200).centerCrop().error(R.drawable.qingchu).placeholder(R.drawable.qingchu).into(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(NotePadActivity.this, ShowImageActivity.class).putExtra("url", image.get(position).url2));
                            }
                        });
                        return imageView;
                    }
                };
                holder.image.setAdapter(gridAdapter);
            }

            return view;
        }

        class ViewHolder {
            TextView time, content;
            View audio;
            GridView image;
            View delete;
        }
    }

    /**
     * Holds the most recent playing dialog; all rows share it.
     */
    AlertDialog alertDialog = null;
}
