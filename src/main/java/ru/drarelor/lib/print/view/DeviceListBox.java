/*
 * A LinearLayout widget that lists Bluetooth devices, scans for nearby ones, pairs with the one
 * tapped and hands the connection to an IBluetoothDevice. start() stores the device and listener,
 * registers one receiver for adapter, discovery and bond broadcasts, then either asks to enable
 * the adapter or loads bonded devices and begins a scan. A tap on a bonded row calls tryConnect
 * directly; an unbonded row goes through tryPair, which shows a pairing message through the
 * listener and starts bonding from the returned Handler, after which the bond broadcast calls
 * tryConnect. The inOperation flag blocks taps and stops rescans while an attempt runs, and
 * pairedDevice remembers which bond is awaited. stop() and destroy() undo the registration.
 */
package ru.drarelor.lib.print.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.drarelor.lib.print.IBluetoothDevice;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.R;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.common.logger.Logger;

@SuppressLint("NewApi")
public class DeviceListBox extends LinearLayout implements IBluetoothDeviceListener {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_DEVICE_NAME = "device_name";

	private BluetoothAdapter mBtAdapter;
    private DeviceAdapter mDevicesAdapter;
    /**
     * True while a connect or pair attempt runs: taps are ignored and a finished scan is not
     * restarted while it is set.
     */
    private boolean inOperation = false;
    /**
     * Device whose bonding tryPair started; the bond broadcast only continues to tryConnect when
     * its address matches this one, and every outcome resets it to null.
     */
    private BluetoothDevice pairedDevice = null;
    /**
     * Shown while the adapter is off; stays null when the layout has no view with the
     * title_disabled id.
     */
    private TextView disableTV = null;

    /**
     * Does the actual connection in tryConnect; it is set in start and must be set before any tap
     * reaches a row.
     */
    private IBluetoothDevice bluetoothDevice;

    public DeviceListBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inProgress(String s) {
        // Marks the view busy and shows the text with the spinner.
        showProgress(s);
    }

    @Override
    public void error(int errorCode, String message) {
        // Clears any awaited bond; showProgress with false also hides the spinner and restarts the
        // scan so the list refreshes.
        pairedDevice = null;
        inOperation = false;
        showProgress(getContext().getString(R.string.progress_failed_to_connect_to_device_try_again), false);
    }

    @Override
    public void success(String address) {
        // Only forwards the address; this view's own state is not changed here.
        if(listener != null) {
            listener.success(address);
        }
    }

    /**
     * info receives a Handler that the implementer triggers to continue the flow; tryPair starts
     * bonding only when that Handler gets a message.
     */
    public interface OnDeviceListListener {
        void inProgress(String s);
        void info(String s, Handler handler);
        void success(String address);
    }

    private OnDeviceListListener listener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflates the row list and title into this view, which must happen before start() because
        // start looks these views up by id.
        if(getContext() instanceof Activity) {
            ((Activity) getContext()).getLayoutInflater().inflate(R.layout.device_list_box, this);
        }
        else if(getContext() instanceof ContextThemeWrapper) {
            LayoutInflater inflater = ((Activity) ((ContextThemeWrapper) getContext()).getBaseContext()).getLayoutInflater();
            inflater.inflate(R.layout.device_list_box, this);
        }
    }

    /**
     * Always sets the busy flag and shows the spinner, unlike the two-argument form.
     */
    private void showProgress(String mTitle) {
        inOperation = true;
        ((TextView) findViewById(R.id.titleView)).setText(mTitle);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * With false this is the common failure path: it clears the busy flag, hides the spinner and
     * starts a fresh scan.
     */
    private void showProgress(String mTitle, Boolean inOperationFlag) {
        inOperation = inOperationFlag;
        ((TextView) findViewById(R.id.titleView)).setText(mTitle);
        if(inOperationFlag) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            doDiscovery();
        }
    }

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int location, long id) {
			Logger.log("DeviceListBox - click on " + location);
			
			// Ignores taps while a connect or pair attempt is running.
			if(inOperation) {
				Logger.log("already in operation");
				return;
			}

            DeviceNode node = (DeviceNode)mDevicesAdapter.getItem(location);
			// checkBluetoothAddress accepts only uppercase hex, so "00:11:aa:bb:cc:dd" must become
			// "00:11:AA:BB:CC:DD" before the check.
			String address = node.getAddress().toUpperCase(Locale.getDefault());
			
			if(!BluetoothAdapter.checkBluetoothAddress(address)) {
				Logger.log("wtf with address " + address + "?");
				showProgress(getContext().getString(R.string.progress_failed_to_connect_to_device_try_again), false);
			}
			else {
				// The scan is cancelled before connecting because an ongoing inquiry slows a
				// connection attempt.
				mBtAdapter.cancelDiscovery();
				String name = node.getName();

                BluetoothDevice device = mBtAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
                
                // Already bonded devices connect at once; all others must be paired first.
                if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
                	tryConnect(address, name);
				}
				else {
					tryPair(address, name);
				}
			}
        }
    };
  
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("btprint", "DeviceListBox - received "+action);
 
        	// Adds a newly found device as a row, or refreshes the row it already has.
        	if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Logger.log("found device " + device.getAddress());
                
                showDevice(device);
            }
        	else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        		// Each finished scan starts another while nothing is in progress, so the list
        		// keeps updating until stop() cancels discovery.
        		if(!inOperation) {
        			doDiscovery();
        		}
            }
        	else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        		// A missing state extra yields ERROR, which the default case ignores.
        		int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        		
        		switch(status) {
        		case BluetoothAdapter.STATE_OFF:
        			Logger.log("adapter turned off");
        			if(disableTV != null) {
        				disableTV.setVisibility(View.VISIBLE);
        			}
        			inOperation = false;
        			// Asks again to turn the adapter on; the later STATE_ON broadcast reloads the
        			// list.
        			enableBT();
        			break;
        			
        		case BluetoothAdapter.STATE_ON:
        			if(disableTV != null) {
        				disableTV.setVisibility(View.GONE);
        			}
        			// The adapter is back on, so the list is rebuilt from bonded devices and a
        			// scan begins.
        			takePairedDevices();
        			doDiscovery();
        			break;

			default: break;
        		}
            }
        	else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
        		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        		int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
        		int currentState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
        		
        		if(device == null) {
        			Logger.log("what paired?");
        		}
        		else {
        			Logger.log("paired device " + device.getName() + " " + device.getAddress());
        			
        			// Updates the row icon for any bond change, even one not started here.
        			showDevice(device);
        			
        			// Only a BONDING to BONDED change for the awaited address leads to a connect;
        			// BONDING to NONE is treated as a failed pairing.
        			if(pairedDevice != null) {
        				if(previousState == BluetoothDevice.BOND_BONDING) {
        					if(currentState == BluetoothDevice.BOND_BONDED) {
        						// A different device finished bonding; pairedDevice is kept so the
        						// awaited device can still complete.
        						if(!pairedDevice.getAddress().equals(device.getAddress())) {
        							Logger.log("paired another device! paired " + 
        									pairedDevice.getAddress() + " waiting " + device.getAddress());
        						}
        						else {
	        						// Cleared before connecting so that a later bond broadcast for
	        						// the same device does not start a second connect.
	        						pairedDevice = null;
	        						tryConnect(device.getAddress(), device.getName());
        						}
        					}
        					else if(currentState == BluetoothDevice.BOND_NONE) {
        						pairedDevice = null;
        						inOperation = false;
        						showProgress(getContext().getString(R.string.progress_failed_to_connect_to_device_try_again), false);
        					}
        				}
        			}
        		}
            }
        }
    };

	/**
	 * Marks the view busy and delegates to bluetoothDevice; any exception thrown there goes to the
	 * failure path, which restarts the scan.
	 */
	public void tryConnect(String address, String name) {
		Logger.log("DeviceListBox - tryConnect");
		
		showProgress(getContext().getString(R.string.progress_please_wait));
		
		try {
			bluetoothDevice.tryConnect(address, name);
		}
		catch(Exception e) {
			Logger.log(e);
			showProgress(getContext().getString(R.string.progress_failed_to_connect_to_device_try_again), false);
		}
	}
	
	private void tryPair(String address, String name) {
		Logger.log("tryPair " + address + " " + name);
		
		// Stops scanning so that discovery does not run alongside pairing.
		stopDiscovery();
		
		BluetoothDevice device;
		try {
			// getRemoteDevice throws IllegalArgumentException for a malformed address, which is
			// reported as a failed connect.
			device = mBtAdapter.getRemoteDevice(address.toUpperCase(Locale.getDefault()));
		}
		catch(IllegalArgumentException e) {
			showProgress(getContext().getString(R.string.progress_failed_to_connect_to_device_try_again), false);
			return;
		}
		
		if(device == null) {
			showProgress(getContext().getString(R.string.progress_failed_to_connect_to_device_try_again), false);
		}
		else {
			int bondState = device.getBondState();

			// Checks the bond state again, since it may have changed between the tap and this
			// call.
			if(bondState == BluetoothDevice.BOND_BONDED) {
				tryConnect(address, name);
			}
			else if(bondState == BluetoothDevice.BOND_NONE || bondState == BluetoothDevice.BOND_BONDING) {
				// Stored before bonding starts so that the bond broadcast can recognise this
				// device.
				pairedDevice = device;				
				showProgress(getContext().getString(R.string.progress_pairing));
				// Bonding starts only once the listener sends a message to this Handler, after it
				// has shown the pairing message chosen for the IBluetoothDevice class.
				listener.info(DeviceSettings.getPairingMessage(getContext(), bluetoothDevice.getClass().getName()), new Handler() {

					@Override
					public void handleMessage(Message msg) {
						startPairingRightNow(device);
					}
				});
			}
			else {
				Logger.log("неведомая фигня вместо bond state " + bondState);
				showProgress(getContext().getString(R.string.progress_failed_to_connect_to_device_try_again), false);
			}
		}		
	}
	
	/**
	 * Starts bonding through reflection; on any failure it resets the busy and pairing state,
	 * shows the failure text and tells the listener, whose Handler here only logs.
	 */
	private void startPairingRightNow(BluetoothDevice device) {
		// try to call hidden method
		try {
			// A null parameter-type array looks up the no-argument createBond.
			Method m = device.getClass().getMethod("createBond", (Class[]) null);
			if (!(Boolean) m.invoke(device, (Object[]) null)) {
				throw new Exception("createBond refused"); // no bond broadcast will come
			}
		}
		catch(Exception e) {
			Logger.log("can not bound device!");
			Logger.log(e);
			
			showProgress(getContext().getString(R.string.progress_failed_to_connect_to_device_try_again), false);
			inOperation = false;
			pairedDevice = null;
			listener.info(getContext().getString(R.string.msg_cannot_start_pairing), 
					new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					Logger.log("click-click!");
				}
			});
		}
	}

	/**
	 * Fields are set before the receivers are registered, because broadcasts can arrive as soon as
	 * registration happens and their handling uses the adapter and the list.
	 */
	public void start(IBluetoothDevice bluetoothDevice, OnDeviceListListener listener) {
		Logger.log("DeviceListBox - start");
		
        this.listener = listener;
        this.bluetoothDevice = bluetoothDevice;
        
        // Null on hardware without Bluetooth; that case takes the enable branch below, where
        // enableBT does nothing.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        
        mDevicesAdapter = new DeviceAdapter();
        
        ListView devicesView = (ListView)findViewById(R.id.devices_list);
        devicesView.setAdapter(mDevicesAdapter);
        devicesView.setOnItemClickListener(mDeviceClickListener);

        // Looked up by name so layouts without a title_disabled view still work; getIdentifier
        // returns 0 when no such id exists.
        int disabledId = getResources().getIdentifier("title_disabled", "id", getContext().getPackageName());
        if(disabledId > 0 && findViewById(disabledId) != null) { 
            disableTV = (TextView) findViewById(disabledId);
        }
        
        // The one receiver is registered four times, once per action, and a single
        // unregisterReceiver in stop() removes it.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getContext().registerReceiver(mReceiver, filter);
 
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        getContext().registerReceiver(mReceiver, filter);
 
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getContext().registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        getContext().registerReceiver(mReceiver, filter);

        Logger.log("registerReceiver");
        
        if(mBtAdapter == null || !mBtAdapter.isEnabled()) {
            if(disableTV != null) {
            	disableTV.setVisibility(View.VISIBLE);
            }
            enableBT();
        }
        else {
            if(disableTV != null) {
            	disableTV.setVisibility(View.GONE);
            }
            takePairedDevices();
            doDiscovery();
        }
        
        // Clears any busy state left over from an earlier session so that taps are accepted.
        inOperation = false;
    }
	
	/**
	 * Clears the list and refills it with every bonded device using the paired icon; devices found
	 * by scanning are added later through showDevice.
	 */
	private void takePairedDevices() {
	    if(mBtAdapter != null) {
	        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
	        
	        Logger.log("found paired devices: " + pairedDevices.size());
	        
			mDevicesAdapter.clear();  
			
	        if (pairedDevices.size() > 0) {
	            for (BluetoothDevice device : pairedDevices) {
	            	mDevicesAdapter.add(device.getName(), device.getAddress(), R.drawable.bluetooth_paired);
	            }
	        }
			
			mDevicesAdapter.notifyDataSetChanged();
	    }
	}
    
    /**
     * Only asks the adapter to turn on; the result arrives as a STATE_CHANGED broadcast, and an
     * exception thrown here is only logged.
     */
    private void enableBT() {
        if(mBtAdapter != null) {
            try {
                if(!mBtAdapter.isEnabled()) {
                    mBtAdapter.enable();
                }
            }
            catch(Exception e) {
                Logger.log("shit...");
            }
        }
    }

    
    /**
     * A running scan is cancelled first, so each call begins a fresh inquiry.
     */
    private void doDiscovery() {
    	Log.d("btprint", "DeviceListBox - doDiscovery");
 
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        mBtAdapter.startDiscovery();
    }

    private void stopDiscovery() {
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, and that is only logged, so
     * stop can run more than once.
     */
    public void stop() {
        Log.d("btprint", "DeviceListBox - stop");
 
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
 
        if(getContext() != null) {
            try {
                getContext().unregisterReceiver(mReceiver);
            }
            catch (Exception e) {
                Log.d("btprint", "error: " + e.getMessage());
            }

            Log.d("btprint", "unregisterReceiver");
        }
    }

    /**
     * Also releases the connection object passed to start.
     */
    public void destroy() {
    	Log.d("btprint", "DeviceListBox - destroy");

        stop();
        
        if(bluetoothDevice != null) {
            bluetoothDevice.destroy();
        }
    }

    /**
     * Matches rows by exact address, so a device that is found and later bonded keeps one row and
     * only switches to the paired icon; the name is refreshed on each call.
     */
    private void showDevice(BluetoothDevice device) {
    	boolean bondedFlag = false;
    	
		if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
			bondedFlag = true;
		}
		
		int iconId = bondedFlag ? R.drawable.bluetooth_paired : R.drawable.bluetooth;
		
		DeviceNode node = mDevicesAdapter.find(device.getAddress());
		
		if(node == null) {
			mDevicesAdapter.add(device.getName(), device.getAddress(), iconId);
		}
		else {
			node.setName(device.getName());
			node.setIcon(iconId);
		}
		
		mDevicesAdapter.notifyDataSetChanged();
    }

    /**
     * One list row: the address is fixed at creation, while the name and icon can change.
     */
    private class DeviceNode {
    	private String mName;
    	private String mAddress;
    	private int mIconResId;
    	
    	public DeviceNode(String name, String address, int iconResId) {
    		mName = name;
    		mAddress = address;
    		mIconResId = iconResId;
    	}
    	
    	public String getName() {
    		return mName;
    	}
    	
    	public void setName(String name) {
    		mName = name;
    	}
    	
    	public String getAddress() {
    		return mAddress;
    	}
    	
    	public int getIcon() {
    		return mIconResId;
    	}
    	
    	public void setIcon(int resId) {
    		mIconResId = resId;
    	}
    }
    
    /**
     * Backs the ListView; add and clear do not notify the view, so callers call
     * notifyDataSetChanged themselves.
     */
    public class DeviceAdapter extends BaseAdapter {
    	private List<DeviceNode> mNodeList = new ArrayList<DeviceNode>();

        @Override
        public int getCount() {
            return mNodeList.size();
        }

        @Override
        public Object getItem(int location) {
            return mNodeList.get(location);
        }

        @Override
        public long getItemId(int location) {
            // Uses the position as the id, so ids do not follow a row when the list is cleared and
            // refilled.
            return location;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.device_node, null);
            }
            
            DeviceNode node = (DeviceNode) getItem(position);
            
            ((ImageView) v.findViewById(R.id.icon)).setImageResource(node.getIcon());
            ((TextView) v.findViewById(R.id.name)).setText(node.getName());
            ((TextView) v.findViewById(R.id.address)).setText(node.getAddress());
                
            return v;
        }
    
        public void add(String name, String address, int iconResId) {
        	Logger.log("add to adapter: " + name + " " + address);
        	
        	DeviceNode node = new DeviceNode(name, address, iconResId);
    		mNodeList.add(node);
    	}
        
        public void clear() {
        	mNodeList.clear();
        }
        
        /**
         * Scans the list in order and returns the first row whose address is equal,
         * case-sensitively, or null.
         */
        public DeviceNode find(String address) {
        	for(DeviceNode node : mNodeList) {
        		if(address.equals(node.getAddress())) {
        			return node;
        		}
        	}
        	
        	return null;
        }
    }
}
