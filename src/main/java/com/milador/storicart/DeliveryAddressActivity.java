/*
 * Shows the saved delivery addresses from the local database in a list and hands the chosen one
 * back to the calling activity. The address goes back as an "address" extra with RESULT_OK, and
 * the activity then finishes. Tapping a row returns that row's Address. Tapping the add layout
 * returns a blank Address whose id was worked out when the adapter was built. bindViews must
 * create databaseHandler before it constructs the adapter, because the adapter's field initializer
 * reads addresses from it.
 */
package com.milador.storicart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.database.DatabaseHandler;
import com.milador.database.SessionManager;
import com.milador.pojo.Address;
import com.milador.singletons.StoriCart;

import java.util.ArrayList;

public class DeliveryAddressActivity extends AppCompatActivity implements View.OnClickListener {
    SessionManager sessionManager;
    DatabaseHandler databaseHandler;
    LayoutInflater inflater;
    LinearLayout lytAddAddress;
    ListView lvAddresses;
    /**
     * Stays 1 when the database has no addresses. Otherwise the adapter constructor sets it to the
     * last listed address id plus one, before any click can read it.
     */
    int addressId = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliveryaddress);
        bindViews();
    }

    private void bindViews() {
        sessionManager = new SessionManager(StoriCart.getAppContext());
        databaseHandler = new DatabaseHandler(StoriCart.getAppContext());
        inflater = LayoutInflater.from(this);
        lytAddAddress = (LinearLayout) findViewById(R.id.lytAddAddress);
        lytAddAddress.setOnClickListener(this);
        lvAddresses = (ListView) findViewById(R.id.lvAddresses);
        lvAddresses.setAdapter(new AddressAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lytAddAddress:// return a new, empty address with the next free id
                // The id is the only filled value and the seven text fields are empty strings, so
                // the caller receives a new record to fill in.
                Address address = new Address(addressId, "", "", "", "", "", "", "");
                Intent data = new Intent();
                data.putExtra("address", address);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:

        }
    }

    private class AddressAdapter extends BaseAdapter {
        /**
         * Runs while the adapter is being constructed, so databaseHandler must already be
         * assigned; bindViews ensures this by creating it before calling setAdapter.
         */
        ArrayList<Address> addresses = databaseHandler.getAddresses();

        AddressAdapter() {
            if (addresses.size() > 0) {
                // Uses the id of the last element in the list as returned, not a scan for the
                // largest. For example, if the last address has id 7, addressId becomes 8.
                addressId = addresses.get(addresses.size() - 1).getIntAddressId() + 1;
            }
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return addresses.get(position).getIntAddressId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The row is inflated only when there is no recycled view; a recycled row keeps
                // its old text until the setters below overwrite it.
                convertView = inflater.inflate(R.layout.deliveryaddress_row, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvAddress1 = (TextView) convertView.findViewById(R.id.tvAddress1);
            TextView tvAddress2 = (TextView) convertView.findViewById(R.id.tvAddress2);
            TextView tvStreet = (TextView) convertView.findViewById(R.id.tvStreet);
            TextView tvCity = (TextView) convertView.findViewById(R.id.tvCity);
            TextView tvCountry = (TextView) convertView.findViewById(R.id.tvCountry);
            final Address address = addresses.get(position);
            // The name comes from the session's first name, so every row shows the same name
            // whatever the address.
            tvName.setText(sessionManager.getFirstName());
            tvAddress1.setText(address.getAddressLine1());
            tvAddress2.setText(address.getAddressLine2());
            tvStreet.setText(address.getStreet());
            tvCity.setText(address.getCity());
            // Builds the city line in stages. City "Pune", state "MH", zip "411001" gives "Pune,
            // MH - 411001". A blank city gives "MH - 411001", and a blank city and state give just
            // "411001".
            if (address.getCity() != null && !address.getCity().trim().isEmpty() && address.getState() != null && !address.getState().trim().isEmpty()) {//avoid appending ", " for city if either is null or empty
                tvCity.append(", ");
            }
            if (address.getState() != null && !address.getState().trim().isEmpty()) {//avoid appending the null state to the text when state is null
                tvCity.append(address.getState());
            }
            // Checks the text built so far rather than the city alone, so " - " is added whenever
            // a city or a state was written before a non-blank zip.
            if (tvCity.getText() != null && !tvCity.getText().toString().trim().isEmpty() && address.getZip() != null && !address.getZip().trim().isEmpty()) {
                tvCity.append(" - ");
            }
            if(address.getZip() != null && !address.getZip().trim().isEmpty()) {
                tvCity.append(address.getZip());
            }
            tvCountry.setText(address.getCountry());
            // A new listener is attached on every bind so a recycled row returns the address now
            // at its position, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("address", address);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            return convertView;
        }
    }
}
