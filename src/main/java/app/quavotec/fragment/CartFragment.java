/*
 * Runs the cart screen: a list of scanned products with a running total, a product detail dialog,
 * a payment dialog and a prompt to turn on location. Products scanned in ScanBarcodeActivity
 * arrive through the static Constant.products list; onActivityResult only sets a flag, and
 * onResume merges the products and recomputes the total. The fragment and CartAdapter share one
 * products list, and the adapter's callbacks update the total and the empty-cart view. Paying
 * takes one location fix, geocodes it off the main thread and hands the cart to AddSessionTask,
 * whose callbacks re-enable the Done button.
 */
package app.quavotec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.quavotec.R;
import app.quavotec.activity.ScanBarcodeActivity;
import app.quavotec.adapter.CartAdapter;
import app.quavotec.application.Constant;
import app.quavotec.base.BaseFragment;
import app.quavotec.model.PayType;
import app.quavotec.model.PayTypeList;
import app.quavotec.model.PrefKey;
import app.quavotec.model.Product;
import app.quavotec.networktask.AddSessionTask;
import app.quavotec.util.JSONUtil;

import butterknife.Bind;

import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pixplicity.easyprefs.library.Prefs;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import org.json.JSONObject;

import java.util.ArrayList;

public class CartFragment extends BaseFragment implements CartAdapter.CallBack, View.OnClickListener,AddSessionTask.CallBack{

    @Bind(R.id.rcvCart)
    SuperRecyclerView rcvCart;
    @Bind(R.id.btnPay)
    LinearLayout btnPay;
    @Bind(R.id.btnBarcode)
    FloatingActionButton btnBarcode;
    @Bind(R.id.tvPrice)
    TextView tvPrice;
    @Bind(R.id.imgEmptyCart)
    LinearLayout imgEmptyCart;
    @Bind(R.id.btnNext)
    ImageView btnNext;
    private ImageView btnCancel, btnCancelPay;
    AppCompatDialog dialog,dialogPay,dialogASK;
    ImageView imageDetail;
    TextView tvName,tvBarcode,tvFrom,tvProducer,tvAddress,tvDescription,tvDialogPrice;
    private TextView btnOKAY;
    RadioGroup radioGroup;
    AppCompatEditText edtAddress;
    /**
     * 0 means no pay type is chosen; otherwise this holds the checked radio button id, which is
     * the pay type id itself.
     */
    private int payType = 0;
    private CartAdapter adapter;
    /**
     * The same list instance is handed to CartAdapter, so removals and quantity edits made in the
     * adapter show up here.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Set in onActivityResult after a successful scan and consumed once in onResume.
     */
    private boolean isAddProduct = false;
    private FloatingActionButton btnDone;
    /**
     * Set only while an order is in flight; both result callbacks set it back to null.
     */
    private AddSessionTask addSessionTask;
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_cart;
    }

    @Override
    protected void bindEventHandlers() {
        btnBarcode.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponents();
    }

    private void initComponents(){
        // initDialog runs before the adapter exists, but its closing updatePrice only reads the
        // products list; on first creation that list is empty, so the total starts at 0.
        initDialog();
        adapter = new CartAdapter(products);
        adapter.setCallBack(this);
        rcvCart.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcvCart.setAdapter(adapter);
    }

    private void initDialog(){
        // Resets the pay choice each time the dialogs are rebuilt, because a fresh radio group
        // starts with nothing checked.
        payType = 0;
        dialog = new AppCompatDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_detail);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
        btnCancel = (ImageView) dialog.findViewById(R.id.btnCancel);
        imageDetail = (ImageView) dialog.findViewById(R.id.imageDetail);
        tvName = (TextView) dialog.findViewById(R.id.tvName);
        tvBarcode = (TextView) dialog.findViewById(R.id.tvBarcode);
        tvFrom = (TextView) dialog.findViewById(R.id.tvFrom);
        tvProducer = (TextView) dialog.findViewById(R.id.tvProducer);
        tvAddress = (TextView) dialog.findViewById(R.id.tvAddress);
        tvDescription = (TextView) dialog.findViewById(R.id.tvDescription);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog.isShowing()){
                    dialog.cancel();
                }
            }
        });
        dialogPay = new AppCompatDialog(getActivity());
        dialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPay.setContentView(R.layout.dialog_pay);
        dialogPay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
        btnCancelPay = (ImageView) dialogPay.findViewById(R.id.btnCancelPay);
        edtAddress = (AppCompatEditText) dialogPay.findViewById(R.id.edtAddress);
        tvDialogPrice = (TextView) dialogPay.findViewById(R.id.tvDialogPrice);
        radioGroup = (RadioGroup) dialogPay.findViewById(R.id.radioGroup);
        // Pay types come from JSON saved in preferences and parsed with Gson; the stored value
        // must be PayTypeList JSON, because its list is read right away.
        PayTypeList payTypeList = new Gson().fromJson(Prefs.getString(PrefKey.PAY_TYPE.getKey(),""),PayTypeList.class);
        ArrayList<PayType> payTypes = payTypeList.getPayTypes();
        for(int i = 0; i< payTypes.size();i++){
            RadioButton radioButton=new RadioButton(getActivity());
            radioButton.setText(payTypes.get(i).getName());
            // Each radio button's view id is the numeric pay type id, so the checked id can be
            // sent as the pay type without a lookup; an id of "2" becomes view id 2.
            radioButton.setId(Integer.parseInt(payTypes.get(i).getId()));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(radioButton, params);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                payType = radioGroup.getCheckedRadioButtonId();
            }
        });
        // Prefills the address field from the saved address, or leaves it blank when none is
        // stored.
        edtAddress.setText(Prefs.getString(PrefKey.ADDRESS.getKey(),""));
        btnCancelPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialogPay.isShowing()){
                    dialogPay.cancel();
                }
            }
        });
        btnDone = (FloatingActionButton) dialogPay.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a chosen pay type and any location provider. Without a provider it opens
                // the prompt asking the user to enable location. Done stays disabled until the
                // order's result arrives, so one tap sends one order.
                if(payType != 0) {
                    //get address location
                    if (SmartLocation.with(getActivity()).location().state().isAnyProviderAvailable()) {
                        btnDone.setEnabled(false);
                        Toast.makeText(getActivity(),getString(R.string.getting_location),Toast.LENGTH_SHORT).show();
                        // One location fix. The address is looked up off the main thread and the
                        // task is built once it is known, so products and the total are read then,
                        // not when the button is tapped.
                        SmartLocation.with(getActivity()).location()
                                .oneFix()
                                .start(
                                        new OnLocationUpdatedListener() {
                                            @Override
                                            public void onLocationUpdated(final android.location.Location location) {
                                                new AsyncTask<Void, Void, String>() {
                                                    @Override
                                                    protected String doInBackground(Void... params) {
                                                        return getAddress(location);
                                                    }

                                                    @Override
                                                    protected void onPostExecute(String address) {
                                                        // payType is read here as well, so a pay type
                                                        // checked while the location fix is pending is the
                                                        // one that gets sent.
                                                        addSessionTask = new AddSessionTask(getActivity(),products,payType,tvPrice.getText().toString(),address);
                                                        addSessionTask.setCallBack(CartFragment.this);
                                                        addSessionTask.execute((Void) null);
                                                        Toast.makeText(getActivity(),getString(R.string.please_wait),Toast.LENGTH_SHORT).show();
                                                    }
                                                }.execute();
                                            }
                                        }
                                );

                    } else {
                        // dialogASK is created further down in initDialog; that works because this
                        // branch only runs on a later tap.
                        if (!dialogASK.isShowing()) {
                            dialogASK.show();
                        }
                    }
                }else
                {
                    Toast.makeText(getActivity(),getString(R.string.please_choose_pay_type),Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialogASK = new AppCompatDialog(getActivity());
        dialogASK.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogASK.setContentView(R.layout.dialog_check_gps);
        // This prompt is full width but only as tall as its content, unlike the two full-screen
        // dialogs.
        dialogASK.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnOKAY = (TextView) dialogASK.findViewById(R.id.btnOKAY);
        btnOKAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system location settings; nothing here retries the order, so the user
                // taps Done again after coming back.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialogASK.cancel();
            }
        });

        //show the current total price
        updatePrice();
    }

    /**
     * Called from doInBackground because getJSONfromURL returns the fetched response directly,
     * blocking until it arrives.
     */
    private String getAddress(Location location){
        String address ="";
        try {
            // Queries the Google Geocoding API with latitude,longitude and keeps the
            // formatted_address of the first result.
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+location.getLatitude()+","+ location.getLongitude()+"&sensor=true";
            JSONObject json = JSONUtil.getJSONfromURL(url);
            address = json.getJSONArray("results").getJSONObject(0).getString("formatted_address");
        }catch (Exception e){
            // Any exception, such as a network error, a missing field or an empty results array,
            // falls back to the empty_address string, so the order still gets an address.
            address = getString(R.string.empty_address);
        }
        return address;
    }

    @Override
    protected void reloadWhenOpened(Bundle args) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning from the scanner, onActivityResult runs before onResume, so the flag set
        // there is seen here; clearing it keeps the same scan from being merged twice.
        if (isAddProduct) {
            updateProduct();
            updatePrice();
            isAddProduct = false;
        }
        // Shows the pay button and hides the empty-cart image only when items exist; hiding them
        // again is left to onDeleteProduct.
        if (products.size() > 0) {
            imgEmptyCart.setVisibility(View.GONE);
            btnPay.setOnClickListener(this);
            btnPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merges newly scanned products from Constant.products into the cart by barcode. An empty cart
     * takes them all. Otherwise each cart item whose barcode matches a scanned item is replaced by
     * that scanned object with the two quantities summed, the match is removed from
     * Constant.products, and whatever remains is appended as new rows. Example: the cart has A×2
     * and a scan brings A×1 and B×1, so the result is A×3 and B×1.
     */
    private void updateProduct(){
        if(products.size() == 0){
            products.addAll(Constant.products);
        }else
        {
            for (int i = 0; i < products.size(); i++) {
                for (int j = 0; j < Constant.products.size(); j++) {
                    if (products.get(i).getBarcode().equals(Constant.products.get(j).getBarcode())) {
                        // The scanned object replaces the cart entry, so its other fields take
                        // over and only the quantity is combined.
                        Product updateProduct = Constant.products.get(j);
                        int quantity = Integer.parseInt(updateProduct.getQuantity());
                        updateProduct.setQuantity(""+ (quantity + Integer.parseInt(products.get(i).getQuantity())));
                        products.set(i,updateProduct);
                        // Removing the match keeps the addAll below from appending it again; break
                        // stops at the first match for each cart item.
                        Constant.products.remove(j);
                        break;
                    }
                }
            }
            products.addAll(Constant.products);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sums price times quantity over every product in long arithmetic, both parsed from strings;
     * 15000×2 plus 5000×1 shows 35000, and an empty cart shows 0.
     */
    public void updatePrice(){
        long price = 0;
        for(int i = 0; i< products.size(); i++){
            price += Long.parseLong(products.get(i).getPriceOut()) * Long.parseLong(products.get(i).getQuantity());
        }
        tvPrice.setText(String.valueOf(price));
    }

    @Override
    public void onItemClick(int position) {
        // Ignores taps while the detail dialog is already open.
        if (!dialog.isShowing()) {
            byte[] decodedString = Base64.decode(products.get(position).getImageString(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageDetail.setImageBitmap(decodedByte);
            tvName.setText(products.get(position).getName());
            tvBarcode.setText(products.get(position).getBarcode());
            tvFrom.setText(products.get(position).getAddress());
            tvProducer.setText(products.get(position).getProducer());
            tvAddress.setText(products.get(position).getAddress());
            tvDescription.setText(products.get(position).getDescription());
            dialog.show();
        }
    }

    @Override
    public void onChangeQuantity() {
        updatePrice();
    }

    @Override
    public void onDeleteProduct() {
        // The adapter has already removed the row, so a count of 0 means the cart just became
        // empty; the pay button loses its listener as well as being hidden.
        if(adapter.getItemCount() == 0){
            btnPay.setOnClickListener(null);
            btnPay.setVisibility(View.INVISIBLE);
            imgEmptyCart.setVisibility(View.VISIBLE);
        }
        updatePrice();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnPay:
                if(!dialogPay.isShowing()){
                    // Copies the current total into the payment dialog each time it opens.
                    tvDialogPrice.setText(tvPrice.getText().toString());
                    dialogPay.show();
                }
                break;
            case R.id.btnBarcode:
                openAddProductScreen();
                break;
            default:
                break;
        }
    }

    private void openAddProductScreen(){
        Intent intent = new Intent(getActivity(), ScanBarcodeActivity.class);
        // Request code 999 is matched in onActivityResult.
        startActivityForResult(intent,999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the scanner marks new products; the merge itself waits for
        // onResume.
        if(requestCode == 999 && resultCode == Activity.RESULT_OK){
            isAddProduct = true;
        }

    }

    //support AddSessionTask

    @Override
    public void onAddSessionSuccess() {
        // The callback can arrive after the fragment is detached, when getActivity is null; in
        // that case nothing is touched.
        if (getActivity() == null) {
            return;
        }
        // Closes the payment dialog only on success; on failure it stays open so Done can be
        // tapped again.
        dialogPay.cancel();
        addSessionTask = null;
        btnDone.setEnabled(true);
        Toast.makeText(getActivity(),getString(R.string.success),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddSessionFailed() {
        if (getActivity() == null) {
            return;
        }
        addSessionTask = null;
        btnDone.setEnabled(true);
        Toast.makeText(getActivity(),getString(R.string.failed),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void thongBaoLoi(final String exception) {
        // Posts the toast to the UI thread through runOnUiThread, whichever thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(),exception,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
