/*
 * Builds the explore screen: three horizontal lists for promotions, popular items and categories,
 * a static map image centred on the location that MainActivity supplies, a detail dialog, and a
 * prompt that sends the user to the device's location settings. Each time the view is created,
 * initComponents fills the local promotion list, builds the dialogs and the map, wires each
 * adapter back to this fragment, and, once per fragment instance while online, starts ExploreTask
 * to load categories. ExploreTask reports through onGetCategorySuccess or onGetCategoryFailed,
 * which refill the category list and clear MainActivity's syncing flag. Tapping the map checks
 * location permission and then either opens MapActivity with the current coordinates or shows the
 * settings prompt; onRequestPermissionsResult takes the same path once permission is granted.
 */
package app.quavotec.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.quavotec.R;
import app.quavotec.activity.MainActivity;
import app.quavotec.activity.MapActivity;
import app.quavotec.adapter.CategoryAdapter;
import app.quavotec.adapter.PopularAdapter;
import app.quavotec.adapter.PromotionAdapter;
import app.quavotec.base.BaseFragment;
import app.quavotec.model.Category;
import app.quavotec.model.Promotion;
import app.quavotec.networktask.ExploreTask;
import app.quavotec.util.UniversalImageLoader;
import app.quavotec.util.ViewUtils;

import butterknife.Bind;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;

public class ExploreFragment extends BaseFragment implements PromotionAdapter.CallBack, PopularAdapter.CallBack,
                                                             CategoryAdapter.CallBack, View.OnClickListener,
                                                             ExploreTask.CallBack
{
    
    @Bind(R.id.rcvPromotion)
    SuperRecyclerView rcvPromotion;
    @Bind(R.id.rcvPopular)
    SuperRecyclerView rcvPopular;
    @Bind(R.id.rcvCategory)
    SuperRecyclerView rcvCategory;
    @Bind(R.id.imgMap)
    ImageView imgMap;
    /**
     * Last coordinates read from MainActivity; they start at 0.0 and are refreshed by initMapImage
     * and by the location callback.
     */
    private double lat = 0.0;
    private double lng = 0.0;
    
    private PromotionAdapter adapterPromotion;
    private PopularAdapter adapterPopular;
    private CategoryAdapter adapterCategory;
    
    private LinearLayoutManager layoutCategory;
    private LinearLayoutManager layoutPopular;
    private GridLayoutManager gridLayoutManager;
    
    
    private AppCompatDialog dialog;
    private ExploreTask exploreTask;
    private int categoryPos = 0;
    private int popularPos = 0;
    
    /**
     * Shared by both the promotion and the popular adapter, so a single refill in initData appears
     * in both lists.
     */
    private ArrayList<Promotion> promotions = new ArrayList<>();
    /**
     * Filled only from ExploreTask's result; the category adapter holds this same list object, so
     * it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private AppCompatDialog dialogASK;
    private ImageView btnCancel;
    private TextView btnOKAY;
    /**
     * True from onCreate until ExploreTask actually starts. It survives view recreation, so the
     * task runs once per fragment instance, and because it stays true after an offline attempt,
     * the next view creation tries again.
     */
    private boolean executeTask = false;
    
    @Override
    protected int getFragmentLayout()
    {
        return R.layout.fragment_explore;
    }
    
    @Override
    protected void bindEventHandlers()
    {
        imgMap.setOnClickListener(this);
    }
    
    @Override
    protected void reloadWhenOpened(Bundle extras)
    {
    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        executeTask=true;
     
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initComponents();
    }
    
    private void initComponents()
    {
        // initData must run before the adapters are built on promotions, and initDialog creates
        // the two dialogs that onItemClick and onClick later show.
        initData();
        initDialog();
        initMapImage();
        //init promotion
        adapterPromotion = new PromotionAdapter(promotions);
        // A span count of 2 with horizontal orientation lays the promotions out as two rows that
        // scroll sideways, so the eight entries from initData fill four columns.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
        rcvPromotion.setLayoutManager(gridLayoutManager);
        rcvPromotion.setAdapter(adapterPromotion);
        adapterPromotion.setCallBack(this);
        
        
        //init popular
        adapterPopular = new PopularAdapter(promotions);
        layoutPopular = new LinearLayoutManager(getActivity());
        layoutPopular.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvPopular.setLayoutManager(layoutPopular);
        rcvPopular.setAdapter(adapterPopular);
        adapterPopular.setCallBack(this);
        
        //init category
        adapterCategory = new CategoryAdapter(categories);
        layoutCategory = new LinearLayoutManager(getActivity());
        layoutCategory.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvCategory.setLayoutManager(layoutCategory);
        rcvCategory.setAdapter(adapterCategory);
        adapterCategory.setCallBack(this);
        
        if(executeTask)
        {
            if (ViewUtils.isNetworkOnline(getActivity()))
            {
                // MainActivity's syncing flag is set here and cleared again in both ExploreTask
                // callbacks.
                exploreTask = new ExploreTask(getActivity());
                exploreTask.setCallBack(this);
                exploreTask.execute((Void) null);
                executeTask=false;
                ((MainActivity) getActivity()).setSyncingExplore(true);
            }
            else
            {
                Toast.makeText(getActivity(), getString(R.string.no_internet_connection),Toast.LENGTH_SHORT).show();
            }
        }
        
    }
    
    private void initMapImage()
    {
        // Loads a Google static map centred on "lat,lng" at zoom 15 and 400 by 450 pixels, using
        // whatever coordinates MainActivity holds at this moment.
        lat = ((MainActivity) getActivity()).getLat();
        lng = ((MainActivity) getActivity()).getLng();
        String url = "https://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=15&size=400x450&sensor=false";
        UniversalImageLoader.displayImage(url, imgMap);
        
        
        ((MainActivity) getActivity()).setCallback(new MainActivity.LocationCallback()
        {
            @Override
            public void onLocationUpdate(double lat, double lng)
            {
                ExploreFragment.this.lat = ((MainActivity) getActivity()).getLat();
                ExploreFragment.this.lng = ((MainActivity) getActivity()).getLng();
                // The URL is built from the coordinates passed to the callback, while the fields
                // are refreshed from MainActivity's getters.
                String url = "https://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=15&size=400x450&sensor=false";
                UniversalImageLoader.displayImage(url, imgMap);
            }
        });
       
        
        
    }
    
    private void initDialog()
    {
        // The detail dialog fills the whole window; its cancel button closes it only while it is
        // showing.
        dialog = new AppCompatDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_detail);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        
        btnCancel = (ImageView) dialog.findViewById(R.id.btnCancel);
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
        
        // The settings prompt spans the full width but is only as tall as its content.
        dialogASK = new AppCompatDialog(getActivity());
        dialogASK.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogASK.setContentView(R.layout.dialog_check_gps);
        dialogASK.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
        
        btnOKAY = (TextView) dialogASK.findViewById(R.id.btnOKAY);
        btnOKAY.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the system location settings screen and closes the prompt; after the user
                // returns, a new tap on the map checks the providers again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialogASK.cancel();
            }
        });
        
    }
    
    private void initData()
    {
        // Clearing first keeps the list at eight entries each time the view is recreated, instead
        // of growing by eight.
        promotions.clear();
        promotions.add(new Promotion(R.drawable.smart_cart));
        promotions.add(new Promotion(R.drawable.smart_cart));
        promotions.add(new Promotion(R.drawable.smart_cart));
        promotions.add(new Promotion(R.drawable.smart_cart));
        promotions.add(new Promotion(R.drawable.smart_cart));
        promotions.add(new Promotion(R.drawable.smart_cart));
        promotions.add(new Promotion(R.drawable.smart_cart));
        promotions.add(new Promotion(R.drawable.smart_cart));
        
    }
    
    /**
     * Serves as the item-click callback for the adapters, so a tap reported by any of them opens
     * the same detail dialog; the isShowing check keeps repeated taps from showing it twice.
     */
    @Override
    public void onItemClick(int position)
    {
        if (!dialog.isShowing())
        {
            dialog.show();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgMap:
                // permissionCheck returns false after requesting permissions; in that case the map
                // opens from onRequestPermissionsResult instead of here.
                if (permissionCheck())
                {
                    // With permission granted, the map opens only if some location provider is
                    // enabled; otherwise the prompt asks the user to turn one on.
                    if (SmartLocation.with(getActivity()).location().state().isAnyProviderAvailable())
                    {
                        Intent i = new Intent(getActivity(), MapActivity.class);
                        // CLEAR_TOP brings an existing MapActivity forward and closes the
                        // activities above it, rather than stacking another copy.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("lat", ((MainActivity) getActivity()).getLat());
                        i.putExtra("lng", ((MainActivity) getActivity()).getLng());
                        startActivity(i);
                    }
                    else
                    {
                        if (!dialogASK.isShowing())
                        {
                            dialogASK.show();
                        }
                    }
                    
                }
                break;
        }
    }
    
    @Override
    public void onGetCategorySuccess(ArrayList<Category> categories)
    {
        // A fragment that has left its activity has nothing to show.
        if (getActivity() == null)
        {
            return;
        }
        // Dropping the reference marks the task as finished.
        exploreTask = null;
        // Refilled in place because the category adapter holds this same list object.
        this.categories.clear();
        this.categories.addAll(categories);
        adapterCategory.notifyDataSetChanged();
        ((MainActivity) getActivity()).setSyncingExplore(false);
    }
    
    @Override
    public void onGetCategoryFailed()
    {
        // Same detached check as on the success path, so neither the toast nor the MainActivity
        // cast runs without an activity.
        if (getActivity() == null)
        {
            return;
        }
        exploreTask = null;
        Toast.makeText(getActivity(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
        ((MainActivity) getActivity()).setSyncingExplore(false);
    }
    
    private boolean permissionCheck()
    {
        boolean check = true;
        // Both coarse and fine location are needed. If either is missing, both are requested
        // together under code 1010, which onRequestPermissionsResult matches, and false is
        // returned so the caller waits for that result.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED))
        {
            
            check = false;
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 1010);
            
        }
        
        return check;
    }
    
    
    /**
     * MainActivity stops calling back into this view once it is gone.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ((MainActivity) getActivity()).setCallback(null);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1010:
                // Opens the map only if both entries are granted, in the order requested: coarse
                // at index 0 and fine at index 1. For example, {GRANTED, DENIED} shows the toast
                // instead.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    // Repeats onClick's map-opening path, since the tap that asked for permission
                    // did not open the map itself.
                    if (SmartLocation.with(getActivity()).location().state().isAnyProviderAvailable())
                    {
                        Intent i = new Intent(getActivity(), MapActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("lat", ((MainActivity) getActivity()).getLat());
                        i.putExtra("lng", ((MainActivity) getActivity()).getLng());
                        startActivity(i);
                    }
                    else
                    {
                        if (!dialogASK.isShowing())
                        {
                            dialogASK.show();
                        }
                    }
                    
                }
                else
                {
                    Toast.makeText(getActivity(), getString(R.string.you_must), Toast.LENGTH_SHORT).show();
                }
        }
        
    }
}
