/*
 * Lists message titles taken from SingletonData's mListMsgInfo and links to the video and
 * configuration screens. The adapter reads the shared list directly in getCount and getView and
 * keeps no copy of its own. Leaving through the video button or Back starts AddCameraActivity and
 * finishes this screen.
 */
package hrxq.hbsjkd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hrxq.nmsjkd.R;

public class MsgListActivity extends Activity {

    private MyMsgListAdapter mMsgListAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msglist);
        InitButton();
        ListView list = (ListView) findViewById(R.id.friends);
        mMsgListAdapter = new MyMsgListAdapter(this);
        list.setAdapter(mMsgListAdapter);
    }

    @SuppressWarnings("deprecation")

    void InitButton(){
        Button bt_video = (Button)findViewById(R.id.bt_video);

        Button bt_cfg = (Button)findViewById(R.id.bt_config);


        bt_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(MsgListActivity.this, AddCameraActivity.class);
                startActivity(it);
                MsgListActivity.this.finish();
            }
        });

        // Unlike the video button, this one does not finish, so returning from ConfigActivity
        // lands back on this list.
        bt_cfg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(MsgListActivity.this, ConfigActivity.class);
                startActivity(it);
            }
        });
    }

    /**
     * Only the first Back event (repeat count 0) navigates, and held-key repeats are ignored; the
     * method returns false for every key, so it never reports the event as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent it = new Intent();
            it.setClass(MsgListActivity.this, AddCameraActivity.class);
            startActivity(it);
            MsgListActivity.this.finish();
        }
        return false;
    }



    /**
     * Caches a row's views in its tag so that recycled rows skip findViewById; getView looks up
     * btnStatus but never sets it.
     */
    public final class ViewHolder {
        public TextView title;
        public Button btnStatus;
    }

    public class MyMsgListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;


        public MyMsgListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count is the size of the shared list, whose entries getView reads as
            // MsgInfomation objects by position.
            return SingletonData.getInstance().mListMsgInfo.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getItem and getItemId return placeholders; rows are read by position straight from
            // SingletonData.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_msg, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.btnStatus = (Button) convertView.findViewById(R.id.btn_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(SingletonData.getInstance().mListMsgInfo.get(position).mMsgTitle);
            return convertView;
        }

    }

}
