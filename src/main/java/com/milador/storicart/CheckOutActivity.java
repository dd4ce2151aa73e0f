/*
 * Runs checkout for one shop's cart as a series of screens inside one activity, each step swapping
 * the content view and binding listeners on the new layout. A user who is not logged in is first
 * sent to registration. Once logged in, the user confirms a delivery address, then picks a
 * delivery date and time at least three hours ahead, then proceeds from the payment screen. The
 * order is built from the session user, the shop row and its cart items, posted as JSON with
 * Volley, and the reply's status decides between clearing the cart and showing an error. Fields
 * carry state between steps, so the steps must run in this order.
 */
package com.milador.storicart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.milador.database.DatabaseHandler;
import com.milador.database.SessionManager;
import com.milador.network.ConnectionDetector;
import com.milador.pojo.Address;
import com.milador.pojo.CartItem3;
import com.milador.pojo.JsonUtil;
import com.milador.pojo.OrderForm;
import com.milador.pojo.OrderHeader;
import com.milador.pojo.OrderItem;
import com.milador.pojo.OrderShop;
import com.milador.pojo.OrderToSave;
import com.milador.pojo.OrderUser;
import com.milador.pojo.ProductPrice;
import com.milador.pojo.Shop;
import com.milador.pojo.Status;
import com.milador.pojo.User;
import com.milador.singletons.StoriCart;
import com.milador.singletons.VolleySingleton;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Reads and writes the logged-in user, name, selected country and saved address; both address
     * confirm handlers update it before moving on.
     */
    SessionManager sessionManager;
    User user;
    /**
     * address is the saved or chosen address shown in the form; newAddress is built from the form
     * on confirm and is what the order ships to, so it must be set before createJsonClasses runs.
     */
    Address address, newAddress;
    /**
     * Comes from the "shopId" intent extra and defaults to 0 when absent; it selects the shop row
     * and the cart items that make up the order.
     */
    int shopId;
    DatabaseHandler databaseHandler;
    Shop shop;
    EditText etName,etAddressLine1, etAddressLine2, etStreet, etCity, etState, etCountry, etZip;
    Button buttonConfirm, buttonContinue, buttonSignIn, buttonSetDeliveryDate, buttonSetDeliveryTime;
    TextView tvDeliveryDate,tvDeliveryTime;
    /**
     * Request codes that onActivityResult uses to tell an address-picker result from a
     * registration result.
     */
    private final int DELIVERY_ADDRESS = 1;
    private final int REGISTER = 2;
    ProgressBar progressBar;
    public static final String URL_STORICART_ORDER_RETRIEVAL = "https://shop-backend.example/services/ordersbyuser?";
    RequestQueue requestQueue;
    /**
     * Earliest allowed delivery moment, rebuilt as now plus three hours each time it is checked,
     * so that it never goes stale while a picker is open.
     */
    Calendar minDeliveryDate; //3hrs
    /**
     * The delivery moment the user has chosen; the pickers change its fields, setDisplayTime shows
     * it and createJsonClasses sends it.
     */
    Calendar deliveryDate;

    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        // The shop is loaded once here, before the login check, so it is ready whichever path
        // leads to setDelivery.
        shopId=getIntent().getIntExtra("shopId", 0);
        Log.d("shopId intent checkout",shopId+"");
        sessionManager=new SessionManager(StoriCart.getAppContext());
            databaseHandler = new DatabaseHandler(StoriCart.getAppContext());
            shop = databaseHandler.getShop(shopId);
        // Logged-in users go straight to the address step; otherwise this layout's sign-in button
        // and an immediate launch both open registration, and the REGISTER result resumes the
        // flow.
        if(sessionManager.isLoggedIn()) setDelivery();
        else {
            //user not logged in.redirect to signin.
            //set signinbutton too
            buttonSignIn = (Button) findViewById(R.id.buttonSignIn);
            buttonSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent registerIntent = new Intent(CheckOutActivity.this, RegisterActivity.class);
                    // Passes "no_skip" as true to RegisterActivity on both launches.
                    registerIntent.putExtra("no_skip", true);
                    startActivityForResult(registerIntent, REGISTER);
                }
            });

            Intent registerIntent = new Intent(this, RegisterActivity.class);
            registerIntent.putExtra("no_skip", true);
            // Registration opens right away instead of waiting for a tap; if the user comes back
            // still logged out, the sign-in button stays as a way to retry.
            startActivityForResult(registerIntent, REGISTER);
        }

    }

    /**
     * Fills the address form from the session user's saved address and sets up two paths forward:
     * confirming the form, or picking another saved address through DeliveryAddressActivity.
     */
    private void setDelivery()
    {
        setContentView(R.layout.activity_checkout_delivery);
        // user is kept in a field because createJsonClasses later reads its id, password and phone
        // for the order.
        user=sessionManager.getUserDetails();
        address=user.getAddress();
        etName=(EditText)findViewById(R.id.etName);
        etAddressLine1=(EditText)findViewById(R.id.etAddressLine1);
        etAddressLine2 =(EditText)findViewById(R.id.etAddressLine2);
        etStreet=(EditText)findViewById(R.id.etStreet);
        etCity=(EditText)findViewById(R.id.etCity);
        etState=(EditText)findViewById(R.id.etState);
        etCountry=(EditText)findViewById(R.id.etCountry);
        buttonConfirm=(Button)findViewById(R.id.buttonConfirm);
        etZip=(EditText)findViewById(R.id.etZip);
        // The name field is filled from the session's first name, not from the address.
        etName.setText(sessionManager.getFirstName());
        etAddressLine1.setText(address.getAddressLine1());
        etAddressLine2.setText(address.getAddressLine2());
        etStreet.setText(address.getStreet());
        etCity.setText(address.getCity());
        etState.setText(address.getState());
        etCountry.setText(address.getCountry());
        etZip.setText(address.getZip());

        // A saved address with a null or blank country falls back to the country last selected in
        // the session, so the field is not left empty.
        if(address.getCountry()==null || address.getCountry().trim().isEmpty()){
            String country = sessionManager.getSelectedCountry();
            etCountry.setText(country);
        }
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal "NEW" is the first constructor argument, and the saved address's id
                // is copied in, so addUpdateAddress can update the existing row instead of adding
                // another.
                newAddress=new Address("NEW",etAddressLine1.getText().toString(),etAddressLine2.getText().toString(),etStreet.getText().toString(),etCity.getText().toString(),etState.getText().toString(),etCountry.getText().toString(),etZip.getText().toString());
                newAddress.setIntAddressId(address.getIntAddressId());
                // validateAddress returns the text "true" when the form passes and an error
                // message otherwise; that message is shown in the toast below.
                if(newAddress.validateAddress().equalsIgnoreCase("true")) {
                    sessionManager.addAddress(newAddress);
                    sessionManager.setFirstName(etName.getText().toString());
                    // Only this handler stores the typed country as the session's selected
                    // country, so later checkouts start with it.
                    sessionManager.setSelectedCountry(etCountry.getText().toString());
                    databaseHandler.addUpdateAddress(newAddress);
                    // Moves to the date and time step only after the address is saved to both the
                    // session and the database.
                    setDeliveryTime();
                }
                else
                {
                    Toast.makeText(CheckOutActivity.this,newAddress.validateAddress(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView tvChooseAddress=(TextView)findViewById(R.id.tvChooseAddress);
        // The address chooser is offered, underlined, only when the user already has a saved first
        // address line; otherwise it is hidden.
        if(address.getAddressLine1()!=null && !address.getAddressLine1().isEmpty()) {
            tvChooseAddress.setPaintFlags(tvChooseAddress.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvChooseAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(CheckOutActivity.this,DeliveryAddressActivity.class),DELIVERY_ADDRESS);
                }
            });
        }
        else tvChooseAddress.setVisibility(View.GONE);
    }

    /**
     * Handles the two child activities: a chosen address refills the form, and a finished
     * registration starts the address step if the user is now logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //addr chosen
        if(requestCode==DELIVERY_ADDRESS) {
            if(resultCode== RESULT_OK) {
                // The picked address comes back as a parcelable extra under "address"; the form
                // fields written below belong to the address layout that setDelivery set up.
                address = data.getParcelableExtra("address");
                etName.setText(sessionManager.getFirstName());
                etAddressLine1.setText(address.getAddressLine1());
                etAddressLine2.setText(address.getAddressLine2());
                etStreet.setText(address.getStreet());
                etCity.setText(address.getCity());
                etState.setText(address.getState());
                etCountry.setText(address.getCountry());
                etZip.setText(address.getZip());

                if (address.getCountry() == null || address.getCountry().trim().isEmpty()) {
                    String country = sessionManager.getSelectedCountry();
                    etCountry.setText(country);
                }
                // Replaces the confirm handler so that it reads the newly chosen address's id.
                // Unlike the handler in setDelivery, this one leaves the session's selected
                // country unchanged.
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newAddress = new Address("NEW", etAddressLine1.getText().toString(), etAddressLine2.getText().toString(), etStreet.getText().toString(), etCity.getText().toString(), etState.getText().toString(), etCountry.getText().toString(), etZip.getText().toString());
                        newAddress.setIntAddressId(address.getIntAddressId());
                        if (newAddress.validateAddress().equalsIgnoreCase("true")) {
                            sessionManager.addAddress(newAddress);
                            sessionManager.setFirstName(etName.getText().toString());
                            databaseHandler.addUpdateAddress(newAddress);
                            setDeliveryTime();
                        } else {
                            Toast.makeText(CheckOutActivity.this, newAddress.validateAddress(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }
        else if(requestCode==REGISTER)
        {
            //on registring or skiping signin
            if(sessionManager.isLoggedIn()) setDelivery();

        }
    }

    /**
     * Shows the date and time screen with the delivery preset to the earliest allowed moment, and
     * wires the pickers and the continue button.
     */
    private void setDeliveryTime(){
        setContentView(R.layout.activity_checkout_time);
        final DatePickerDialog datePickerDialog;
        final TimePickerDialog timePickerDialog;

        buttonSetDeliveryDate=(Button)findViewById(R.id.buttonChangeDate);
        buttonSetDeliveryTime=(Button)findViewById(R.id.buttonChangeTime);
        buttonContinue=(Button)findViewById(R.id.buttonContinue);
        tvDeliveryDate=(TextView)findViewById(R.id.tvDeliveryDate);
        tvDeliveryTime=(TextView)findViewById(R.id.tvDeliveryTime);
        int minDeliveryHours=3;

        minDeliveryDate=Calendar.getInstance();
        minDeliveryDate.setTime(new Date()); //today + min delivery date
        minDeliveryDate.add(Calendar.HOUR_OF_DAY, minDeliveryHours);

        // From here both fields point to the same Calendar; onDateSet and onTimeSet assign a fresh
        // instance to minDeliveryDate before changing deliveryDate, which separates them.
        deliveryDate=minDeliveryDate;
        setDisplayTime(deliveryDate);

        // Both pickers open on the earliest allowed date and time, not on the current moment.
        datePickerDialog = DatePickerDialog.newInstance(this,minDeliveryDate.get(Calendar.YEAR),minDeliveryDate.get(Calendar.MONTH),minDeliveryDate.get(Calendar.DAY_OF_MONTH),true);
        timePickerDialog = TimePickerDialog.newInstance(this,minDeliveryDate.get(Calendar.HOUR_OF_DAY), minDeliveryDate.get(Calendar.MINUTE),false, false);





        buttonSetDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                datePickerDialog.setVibrate(true);
                // The year range runs from the earliest delivery year through the following year;
                // dates inside that range are still checked in onDateSet.
                datePickerDialog.setYearRange(minDeliveryDate.get(Calendar.YEAR), minDeliveryDate.get(Calendar.YEAR) + 1);
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        buttonSetDeliveryTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timePickerDialog.setVibrate(true);
                timePickerDialog.setCloseOnSingleTapMinute(true);
                timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delivery choice is not checked again here; onDateSet and onTimeSet have
                // already kept it after the minimum.
                gotoPayment();
            }
        });

        //pickerdialog listners
        DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
        // A picker fragment that the fragment manager already holds under these tags gets this
        // activity set again as its listener, so its result still reaches onDateSet or onTimeSet.
        if(dpd != null) {
            dpd.setOnDateSetListener(this);
        }

        TimePickerDialog tpd = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
        if(tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
    }

    /**
     * Shows the payment screen; its proceed button is the only path to makeOrder, which reads the
     * progress bar from this layout.
     */
    private void gotoPayment() {
        setContentView(R.layout.activity_checkout_payment);
        Button buttonProceed =(Button)findViewById(R.id.buttonProceed);
        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeOrder();
            }
        });

    }

    /**
     * Posts the order only when a connection is detected; otherwise it shows a dialog with a
     * single button that dismisses it.
     */
    private void makeOrder() {

        ConnectionDetector connectionDetector=new ConnectionDetector(StoriCart.getAppContext());
        if(connectionDetector.isConnectingToInternet()) {
            // The progress bar is shown here and hidden again by orderSuccess, orderFailed or the
            // unknown-status branch of the response handler.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            createJsonClasses();
        }
        else
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setMessage("No working internet connection found.")
                    .setNeutralButton("Cancel",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    });
            builder.create();
            builder.show();
        }

    }

    private void sendSMS() {
        String message = Integer.toString(sessionManager.getUserId())+"|";
        message+=sessionManager.getMobileNumber()+"|";
        //add address details
        message+=newAddress.toCSV();

        ArrayList<CartItem3> productArrayList = databaseHandler.getCartItemsFromShop(shopId);
        for(int i=0; i<productArrayList.size();i++)
        {
            CartItem3 cartItem= productArrayList.get(i);
            message+="|"+cartItem.getProductId()+"|"+cartItem.getQuantity()+"|"+cartItem.getBuyPrice();
        }

        try
        {
            SmsManager smsManager=SmsManager.getDefault();
            smsManager.sendTextMessage(shop.getOrderSendToPhone(),null,message,null,null);
            //delete cart
            databaseHandler.clearCart(shopId);
            Intent intent = new Intent(this, ShopListActivity.class);
            startActivity(intent);
            finish();
            Toast.makeText(this, "Placing order success", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("SMS Send Failed", e.toString());
            Toast.makeText(this, "Placing order failed", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_check_out, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private String getRequestUrl()
    {
         return URL_STORICART_ORDER_RETRIEVAL+
                "json="+1+"&"+
                "userId="+1+"&"+
                "password="+"PASSWORD_PLACEHOLDER";
    }

    /**
     * Builds the order body: one OrderForm holding one OrderToSave, whose header carries the
     * action, type, delivery time, shop, user, ship-to address and status, and whose item list
     * mirrors this shop's cart. The result is serialized and posted.
     */
    private void createJsonClasses()
    {
        OrderHeader myHeader=new OrderHeader();

        myHeader.setAction("ADD");
        myHeader.setOrderId("NEW");
        myHeader.setOrderType("ORDER");
        // The pattern gives a slash-separated date, a literal T, the time in 24-hour form with
        // milliseconds, and a numeric zone offset such as +0530.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss.SSSZ");
        myHeader.setDeliveryTime(dateFormat.format(deliveryDate.getTime()));


        OrderUser orderUser =new OrderUser(Integer.toString(user.getUserId()),user.getPassword(),user.getPhone());
        OrderShop orderShop =new OrderShop(Integer.toString(shop.getShopId()),shop.getOrderSendToPhone());
        // New orders go out with the status value "NEW".
        Status orderstatus =new Status("Orderhasbeenacceptedinyourshop","NEW");



        myHeader.setShop(orderShop);
        // newAddress is the address confirmed on the address step, so this method depends on that
        // step having run.
        myHeader.setShipToAddress(newAddress);
        myHeader.setUser(orderUser);
        myHeader.setStatus(orderstatus);
        OrderToSave myOrderToSave=new OrderToSave();
        myOrderToSave.setHeader(myHeader);


        //next ArrayList<CartItem>
        ArrayList<CartItem3> productsList = databaseHandler.getCartItemsFromShop(shopId);
        List<OrderItem> myOrderItemList=new ArrayList<OrderItem>();
        // Each cart item becomes one order item with an empty item id, its quantity as a string,
        // and a price built from the actual price, offer price and currency. Items keep cart order
        // because each index equals the current list size.
        for(int i=0; i<productsList.size();i++)
        {

            OrderItem myCartItem = new OrderItem();
            CartItem3 myProduct=productsList.get(i);
            //copy values from cart items
            myCartItem.setOrderItemId("");
            myCartItem.setProductId(myProduct.getProductId());
            myCartItem.setQuantity(Integer.toString(myProduct.getQuantity()));
            myCartItem.setProductShortName(myProduct.getProductShortName());
            myCartItem.setProductLongName(myProduct.getProductLongName());
            //set cartitem price
            ProductPrice productPrice=new ProductPrice(myProduct.getActualPrice(),myProduct.getOfferPrice(),myProduct.getCurrency());
            myCartItem.setPrice(productPrice);
            myOrderItemList.add(i,myCartItem);
        }
        myOrderToSave.setOrderItemList(myOrderItemList);
        List<OrderToSave> temp=new ArrayList<OrderToSave>();
        temp.add(0,myOrderToSave);
        OrderForm myOrderForm=new OrderForm();
        myOrderForm.setOrderToSaveList(temp);


        // the order JSON carries the user's password, so it is not logged
        Log.v("LOG","Post check out order");
        postOrderDataApi(JsonUtil.orderToJSon(myOrderForm));

    }

    /**
     * Converts the order JSON to a JSONObject and queues a POST to the save-order URL. Callbacks
     * read the status at order[0].header.status.value and map it to success, failure or an
     * unknown-status message.
     */
    private void postOrderDataApi(String orderJson) {

        requestQueue = VolleySingleton.getInstance().getRequestQueue();
        JSONObject jsonRequest = null;
        try {
            // If parsing fails, the stack trace is printed, jsonRequest stays null, and the
            // request is still queued.
            jsonRequest = new JSONObject(orderJson);
            Log.d("request json","Order request created");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, getRequestUrlForOrder(), jsonRequest,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            System.out.println("/////////RESPONSE///////////////");
                            System.out.println(jsonObject.toString());
                            String status = jsonObject.getJSONArray("order").getJSONObject(0).getJSONObject("header").getJSONObject("status").getString("value");
                            // Errored, failed, rejected, cancelled and out-of-stock all count as
                            // failure; the matches ignore case.
                            if(status.equalsIgnoreCase("ERRORED")  || status.equalsIgnoreCase("FAILED") || status.equalsIgnoreCase("REJECTED") ||status.equalsIgnoreCase("CANCELLED") || status.equalsIgnoreCase("OUT_OF_STOCK") )
                            {
                                Log.d("response",jsonObject.toString());
                                orderFailed();
                            }
                            else if(status.equalsIgnoreCase("CREATED_SUCCESSFULLY") ||status.equalsIgnoreCase("ACCEPTED"))
                            {
                                orderSuccess();
                            }
                            else {
                                // Any status outside both lists hides the progress bar and reports
                                // a server error, and the cart is kept.
                                progressBar.setVisibility(View.GONE);

                                Toast.makeText(CheckOutActivity.this, "Server Error", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {

                            // A reply without the expected order, header or status path throws
                            // here and is treated as a failed order.
                            orderFailed();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley errors such as network failures or error HTTP codes follow the
                        // same path as a rejected order, so the user can press proceed again.
                        orderFailed();

                    }
                }
        );

        //post
        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Only a successful order clears this shop's cart. CLEAR_TOP brings back an existing
     * ShopListActivity and removes the activities above it, and finish removes checkout itself.
     */
    private void orderSuccess() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this,"Your Order Has Been Placed",Toast.LENGTH_LONG).show();
        databaseHandler.clearCart(shopId);
        Intent intent=new Intent(this,ShopListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The cart and the payment screen stay as they are, so the order can be retried.
     */
    private void orderFailed() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this,"Order Place Error",Toast.LENGTH_LONG).show();

    }


    private String getRequestUrlForOrder()
    {
        return  "https://shop-backend.example/services/saveorder";
    }

    /**
     * Applies the picked date and keeps the chosen time of day. If the result is not after now
     * plus three hours, the date is moved to the minimum's date; if that is still too early, the
     * whole minimum moment is used. Example: at 14:00 the minimum is 17:00 today; picking
     * yesterday with a chosen time of 18:00 moves it to 18:00 today, and with 16:00 it becomes
     * 17:00 today.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        //check date
        minDeliveryDate=Calendar.getInstance();
        minDeliveryDate.setTime(new Date()); //today + min delivery date
        minDeliveryDate.add(Calendar.HOUR_OF_DAY, 3);

        // set(year, month, day) changes only the date fields, so the hour and minute picked
        // earlier are kept.
        deliveryDate.set(year, month, day);


        // after() is strict, so a moment equal to the minimum is also pushed forward.
        if(!deliveryDate.after(minDeliveryDate))
        {
            // Day, month and year are copied separately so the chosen time of day survives when
            // only the date was too early.
            deliveryDate.set(Calendar.DATE, minDeliveryDate.get(Calendar.DATE));
            deliveryDate.set(Calendar.MONTH,minDeliveryDate.get(Calendar.MONTH));
            deliveryDate.set(Calendar.YEAR,minDeliveryDate.get(Calendar.YEAR));
            if(!deliveryDate.after(minDeliveryDate))
            {
                deliveryDate.setTime(minDeliveryDate.getTime());
            }

            setDisplayTime(deliveryDate);
            Toast.makeText(StoriCart.getAppContext(),"Not availiable in the selected date and time",Toast.LENGTH_SHORT).show();
        }
        else{
            setDisplayTime(deliveryDate);
        }
    }

    /**
     * Applies the picked hour and minute to the chosen date. If the result is not after the
     * minimum, it takes the minimum's hour and minute but keeps its own date. Example: at 14:10
     * the minimum is 17:10; choosing 16:00 today becomes 17:10 today, while choosing 16:00 on a
     * later date is kept.
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int min) {
        //check time
        minDeliveryDate=Calendar.getInstance();
        minDeliveryDate.setTime(new Date()); //today + min delivery date
        minDeliveryDate.add(Calendar.HOUR_OF_DAY, 3);

        // Only hour and minute change; seconds and milliseconds stay as they were in deliveryDate.
        deliveryDate.set(Calendar.HOUR_OF_DAY,hour);
        deliveryDate.set(Calendar.MINUTE,min);
        if(!deliveryDate.after(minDeliveryDate))
        {
            deliveryDate.set(Calendar.HOUR_OF_DAY,minDeliveryDate.get(Calendar.HOUR_OF_DAY));
            deliveryDate.set(Calendar.MINUTE,minDeliveryDate.get(Calendar.MINUTE));
            Log.d("Delivery Time", deliveryDate.getTime().toString());
            Log.d("Min time",minDeliveryDate.getTime().toString());
            setDisplayTime(deliveryDate);
            Toast.makeText(StoriCart.getAppContext(),"Not availiable in the selected date and time",Toast.LENGTH_SHORT).show();
        }
        else{
            setDisplayTime(deliveryDate);
        }
    }

    /**
     * Writes the given moment into the two text views of the time layout, the date as weekday,
     * month abbreviation, day and year, and the time in 12-hour form with AM or PM, such as 5:10
     * PM. It must run only after setDeliveryTime has found those views.
     */
    private void setDisplayTime(Calendar date) {

        DateFormat dateFormatter = new SimpleDateFormat("EEE, MMM d, yyyy");
        tvDeliveryDate.setText(dateFormatter.format(date.getTime()));
        DateFormat timeFormatter = new SimpleDateFormat("h:mm a");
        tvDeliveryTime.setText(timeFormatter.format(date.getTime()));
    }
}
