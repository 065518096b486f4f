/*
 * Shows meters reported by a bound background service as a searchable list. After binding, the
 * screen registers its own Messenger with the service. The service's MSG_WHAT_SERVICE reply starts
 * a scan and a loop that asks for data every second. Each data response replaces the full list and
 * filters it by the search text into the shown list, which the adapter reads directly.
 * Pull-to-refresh clears both lists here and asks the service to clear its data too.
 */
package com.pellevex.powermeter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends AppCompatActivity {

    // Tag
    private final String TAG = ListActivity.class.getSimpleName();

    // Polling interval for scan data requests (ms)
    private final int EXE_DELAY = 1000;

    // Activity
    private ListActivity activity = null;

    // for Service
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the thread that built the activity, because the Handler takes that thread's
        // Looper. Returning false for unknown codes lets the Handler fall back to its own
        // handleMessage.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch(msg.what) {
                // This is the service's reply to the registration sent in onServiceConnected. The
                // scan and the polling loop start only here, so data requests go out only after
                // the service has the reply Messenger.
                case Common.MSG_WHAT_SERVICE:
                    Log.d(TAG, "MSG_WHAT_SERVICE");
                    Toast.makeText(activity, getString(R.string.toast_scan), Toast.LENGTH_SHORT).show();
                    SendMessage(Common.MSG_WHAT_SCAN_START, null);
                    exeHandler.postDelayed(exeRunnable, EXE_DELAY);
                    break;
                case Common.MSG_WHAT_SCAN_DATA_RESP:
                {
                    Log.d(TAG, "MSG_WHAT_SCAN_DATA_RESP");
                    meterListAll.clear();
                    // msg.obj is cast without a check, so the service must put a List of Meter
                    // there. Its elements are copied into meterListAll rather than keeping the
                    // service's list.
                    meterListAll.addAll((List<Meter>)msg.obj);
                    meterListShow.clear();
                    for (Meter ele: meterListAll) {
                        // The query is uppercased and matched as a substring of the serial, so an
                        // empty query keeps every meter. For example, the query "a1" becomes "A1"
                        // and keeps serial "XA12" but not "xa12", since the serial itself is not
                        // uppercased.
                        String keyword = svDeviceOfList.getQuery().toString().toUpperCase();
                        if (ele.GetSerial().contains(keyword)) {
                            meterListShow.add(ele);
                        }
                    }
                    // meterListShow is the same list object the adapter holds, so filling it in
                    // place and then notifying is enough to redraw the rows.
                    listAdapter.notifyDataSetChanged();
                }
                break;
                default:
                    Log.d(TAG, "MSG_WHAT_UNKNOWN");
                    return false;
            }
            return true;
        }
    });

    private Messenger activityMessenger = new Messenger(handler);

    private Messenger serviceMessenger = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the service's binder so SendMessage can reach the service.
            serviceMessenger = new Messenger(service);
            Message msg = Message.obtain();
            msg.what = Common.MSG_WHAT_ACTIVITY;
            // The service answers through replyTo, and its answers arrive at the handler above.
            msg.replyTo = activityMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, SendMessage drops every message. The polling loop keeps running but
            // sends nothing until it is removed.
            serviceMessenger = null;
        }
    };

    // for List
    private SearchView svDeviceOfList = null;

    private RecyclerView rvDeviceOfList = null;

    private ListAdapter listAdapter = null;

    private List<Meter> meterListAll = null;

    private List<Meter> meterListShow = null;

    // Periodic scan data request
    private Handler exeHandler = null;

    private Runnable exeRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        activity = this;

        // Binding starts here but connects later on this thread. The lists and adapter created at
        // the end of onCreate therefore exist before any service message is handled.
        BindService();

        exeHandler = new Handler();
        exeRunnable = new Runnable() {
            @Override
            public void run() {
                SendMessage(Common.MSG_WHAT_SCAN_DATA_REQ, null);
                // Reposting itself sends one request every EXE_DELAY ms until removeCallbacks runs
                // in onBackPressed or onDestroy.
                exeHandler.postDelayed(this, EXE_DELAY);
            }
        };

        svDeviceOfList = findViewById(R.id.svDeviceOfList);
        svDeviceOfList.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the full list again on every text change, using the same uppercase
                // substring rule as the data response. Returning false leaves the default
                // SearchView handling in place.
                meterListShow.clear();
                for (Meter ele: meterListAll) {
                    if (ele.GetSerial().contains(newText.toUpperCase())) {
                        meterListShow.add(ele);
                    }
                }
                listAdapter.notifyDataSetChanged();
                return false;
            }
        });

        SwipeRefreshLayout srlDeviceOfList = findViewById(R.id.srlDeviceOfList);
        srlDeviceOfList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the refresh spinner at once, since clearing needs no waiting.
                srlDeviceOfList.setRefreshing(false);
                // Empties the search box, so the filter after the next data response keeps all
                // meters.
                svDeviceOfList.setQuery("", true);
                meterListAll.clear();
                meterListShow.clear();
                listAdapter.notifyDataSetChanged();
                Toast.makeText(activity, getString(R.string.toast_clear), Toast.LENGTH_SHORT).show();
                // Asks the service to clear its scan data as well, after the local lists are
                // already empty.
                SendMessage(Common.MSG_WHAT_SCAN_DATA_CLEAR, null);
            }
        });

        rvDeviceOfList = findViewById(R.id.rvDeviceOfList);
        rvDeviceOfList.setLayoutManager(new LinearLayoutManager(activity));
        meterListAll = new ArrayList<>();
        meterListShow = new ArrayList<>();
        // The adapter keeps this exact list instance. Assigning a new list to meterListShow later,
        // instead of clearing it, would leave the adapter showing the old one.
        listAdapter = new ListAdapter(meterListShow);
        rvDeviceOfList.setAdapter(listAdapter);
    }

    @Override
    public void onBackPressed() {
        // Stops the polling loop before leaving, as onDestroy does too.
        exeHandler.removeCallbacks(exeRunnable);
        Intent intent = new Intent();
        // Goes back by starting MainActivity explicitly instead of using the default back
        // behaviour. It then finishes this screen, which leads to onDestroy.
        intent.setClass(activity, MainActivity.class);
        startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen ends, the polling loop stops and the service is unbound.
        exeHandler.removeCallbacks(exeRunnable);
        unbindService(serviceConnection);
    }

    private void BindService() {
        Intent intent = new Intent(activity, MyService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks
        // above then deliver its messenger.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void SendMessage(int what, Object object) {
        // Nothing is sent before the service connects or after it disconnects.
        if (serviceMessenger == null) {
            return;
        }
        // Message.obtain reuses a pooled message. obj is null for every call in this class.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = object;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        /**
         * Shares the activity's shown list rather than copying it, so changes made there appear
         * after a notify.
         */
        private List<Meter> meterListShow = null;

        public ListAdapter(List<Meter> list) {
            meterListShow = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_device, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Marks each bound row as not recyclable, so RecyclerView does not reuse this holder
            // for another position.
            holder.setIsRecyclable(false);
            holder.tvSerialOfDevice.setText(meterListShow.get(position).GetSerial());
            holder.tvFwOfDevice.setText(meterListShow.get(position).GetFW());
            holder.tvBleMacOfDevice.setText(meterListShow.get(position).GetBleMac());
            holder.tvCurrentValueOfDevice.setText(meterListShow.get(position).GetCurrent());
            holder.tvTemperatureValueOfDevice.setText(meterListShow.get(position).GetTemperature());
        }

        @Override
        public int getItemCount() {
            return meterListShow.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvSerialOfDevice;
            public TextView tvFwOfDevice;
            public TextView tvBleMacOfDevice;
            public TextView tvCurrentValueOfDevice;
            public TextView tvTemperatureValueOfDevice;

            public ViewHolder(View v) {
                super(v);

                // Looks up the row's text views once per inflated row, so binding only has to set
                // their text.
                tvSerialOfDevice = v.findViewById(R.id.tvSerialOfDevice);
                tvFwOfDevice = v.findViewById(R.id.tvFwOfDevice);
                tvBleMacOfDevice = v.findViewById(R.id.tvBleMacOfDevice);
                tvCurrentValueOfDevice = v.findViewById(R.id.tvCurrentValueOfDevice);
                tvTemperatureValueOfDevice = v.findViewById(R.id.tvTemperatureValueOfDevice);
            }
        }
    }
}
