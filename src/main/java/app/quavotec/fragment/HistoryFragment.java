/*
 * Shows saved history entries, each with its products and total price. The entries are cached in
 * Realm as JSON strings and parsed into History objects when the view is created, and tapping one
 * opens a full-screen dialog listing its products and total. HistoryTask fetches history from the
 * network automatically only on the first run while online, and again on each pull to refresh;
 * onGetHistorySuccess replaces both the Realm cache and the on-screen list with the result and
 * clears the first-time flag. The Realm opened in initComponents serves both the load and save
 * paths and is closed in onDestroyView, which is why both task callbacks return early once the
 * view is gone.
 */
package app.quavotec.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.quavotec.R;
import app.quavotec.activity.MainActivity;
import app.quavotec.adapter.HistoryAdapter;
import app.quavotec.adapter.HistoryDetailAdapter;
import app.quavotec.application.PrefsApplication;
import app.quavotec.base.BaseFragment;
import app.quavotec.model.History;
import app.quavotec.model.HistoryJson;
import app.quavotec.model.PrefKey;
import app.quavotec.model.Product;
import app.quavotec.networktask.HistoryTask;
import app.quavotec.util.ViewUtils;

import butterknife.Bind;

import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryFragment extends BaseFragment implements HistoryAdapter.CallBack, HistoryTask.CallBack
{
    
    @Bind(R.id.rcvHistory)
    SuperRecyclerView rcvHistory;
    @Bind(R.id.tvWarning)
    TextView tvWarning;
    /**
     * Looked up from the detail dialog in initDialog rather than bound by ButterKnife.
     */
    SuperRecyclerView rcvHistoryDetail;
    TextView tvTotalPrice;
    
    private HistoryAdapter adapter;
    private HistoryDetailAdapter adapterDetail;
    
    private ArrayList<History> histories = new ArrayList<>();
    /**
     * Backing list of the detail adapter; onItemClick refills it in place with the tapped entry's
     * products.
     */
    private ArrayList<Product> historyProduct=new ArrayList<>();
    private HistoryTask historyTask;
    private ArrayList<Product> products = new ArrayList<>();
    private Realm realm;
    private AppCompatDialog dialog;
    
    @Override
    protected int getFragmentLayout()
    {
        return R.layout.fragment_history;
    }
    
    @Override
    protected void bindEventHandlers()
    {
    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initComponents();
    }
    
    private void initComponents()
    {
        // Opened before initData, which reads from it; closed again in onDestroyView.
        realm = Realm.getInstance(PrefsApplication.getContext());
        initData();
        initDialog();
      
        adapter = new HistoryAdapter(histories);
        rcvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvHistory.setAdapter(adapter);
        adapter.setCallBack(this);
        
        // The first-time flag defaults to true, so the first online view load fetches history.
        // After a success it is false, and later loads show only the Realm cache until the user
        // pulls to refresh.
        if (ViewUtils.isNetworkOnline(getActivity()) && Prefs.getBoolean(PrefKey.IS_FIRST_TIME_HISTORY.getKey(), true))
        {
            historyTask = new HistoryTask(getActivity());
            historyTask.setCallBack(this);
            historyTask.execute((Void) null);
            ((MainActivity) getActivity()).setSyncingHistory(true);
        }
        
        
        rcvHistory.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (ViewUtils.isNetworkOnline(getActivity()))
                {
                    historyTask = new HistoryTask(getActivity());
                    historyTask.setCallBack(HistoryFragment.this);
                    historyTask.execute((Void) null);
                    ((MainActivity) getActivity()).setSyncingHistory(true);
                }
                else
                {
                    // Stops the refresh spinner here, since no task will run to end it.
                    rcvHistory.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
                }
                
            }
        });
        
        
    }
    
    private void initDialog()
    {
        dialog = new AppCompatDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_history_detail);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rcvHistoryDetail = (SuperRecyclerView) dialog.findViewById(R.id.rcvHistoryDetail);
        adapterDetail=new HistoryDetailAdapter(historyProduct);
        rcvHistoryDetail.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvHistoryDetail.setAdapter(adapterDetail);
        tvTotalPrice=(TextView)dialog.findViewById(R.id.tvTotalPrice);
        
        ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (dialog.isShowing())
                {
                    dialog.cancel();
                }
            }
        });
        
    }
    
    private void initData()
    {
       // Each cached record holds one History as JSON, which Gson turns back into an object and
       // appends to histories.
       realm.beginTransaction();
        RealmResults<HistoryJson> results=realm.where(HistoryJson.class).findAll();
        for(int i=0;i<results.size();i++)
        {
            History history = new Gson().fromJson(results.get(i).getHistoryJson(),History.class);
            histories.add(history);
        }
        realm.commitTransaction();
        // Hides the warning once at least one entry is loaded.
        if(histories.size()>0)
        {
            tvWarning.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        realm.close();
    }
    
    @Override
    protected void reloadWhenOpened(Bundle extras)
    {
    
    }
    
    @Override
    public void onItemClick(int position)
    {
        if(!dialog.isShowing())
        {
            historyProduct.clear();
            historyProduct.addAll(histories.get(position).getProducts());
            // The price must be a string of digits, since parseInt throws on anything else. The
            // German locale groups thousands with dots, so "1500000" shows as 1.500.000.
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN);
            String price = numberFormat.format(Integer.parseInt(histories.get(position).getPrice())) ;
            tvTotalPrice.setText(price);
            adapterDetail.notifyDataSetChanged();
            dialog.show();
        }
    }
    
    @Override
    public void onGetHistorySuccess(ArrayList<History> histories)
    {
        // A view that is gone, with its Realm closed, has nothing to show.
        if (getView() == null)
        {
            return;
        }
        // Clearing the flag stops automatic fetching on later view loads.
        Prefs.putBoolean(PrefKey.IS_FIRST_TIME_HISTORY.getKey(),false);
        realm.beginTransaction();
        // Empties the cache first so that it mirrors the latest result instead of accumulating old
        // entries.
        realm.where(HistoryJson.class).findAll().clear();
        realm.commitTransaction();
        for(int i=0;i<histories.size();i++)
        {
            History history = histories.get(i);
            // Each History is stored as its Gson JSON string, the same form initData parses, and
            // each copy runs in its own transaction.
            HistoryJson historyJson = new HistoryJson(new Gson().toJson(history));
            realm.beginTransaction();
            realm.copyToRealm(historyJson);
            realm.commitTransaction();
        }
        
        historyTask=null;
        // Refilled in place because the adapter holds this same list object.
        this.histories.clear();
        this.histories.addAll(histories);
        adapter.notifyDataSetChanged();
        ((MainActivity)getActivity()).setSyncingHistory(false);
        if(this.histories.size()>0)
        {
            tvWarning.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    public void onGetHistoryFailed()
    {
        if (getView() == null)
        {
            return;
        }
        historyTask=null;
        // Ends the pull-to-refresh spinner; the list already shown stays as it was.
        rcvHistory.setRefreshing(false);
        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
        ((MainActivity)getActivity()).setSyncingHistory(false);
    }
}
