/*
 * Implements the SIM and telephony queries of IBaseManager by looking up platform methods through
 * ReflectUtils and calling them later. The constructor looks up each TelephonyManager,
 * SubscriptionManager, SmsManager, ITelephony and ImsManager method once and keeps it as a Method
 * handle. Most per-slot queries first ask isMulSimCard(). On a multi-SIM device they turn a slot
 * into a subscription id with getSimIdBySlot, or pass the slot itself, and call the
 * per-subscription variant. Otherwise they use the plain single-SIM TelephonyManager call. A
 * handle that could not be found makes the affected query return a default (0, false, "", null,
 * SIM_STATE_UNKNOWN or CALL_STATE_IDLE) instead of throwing.
 */
package com.vivo.tel.common.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.VivoTelephonyApiParams;
import com.vivo.tel.common.IBaseManager;
import com.vivo.tel.common.Logit;
import com.vivo.tel.common.ReflectUtils;
import com.vivo.tel.common.TSimInfo;
import com.vivo.tel.common.TelManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

	/**
	 * The only state is the Class and Method handles filled in during construction, and the code
	 * treats every one of them as possibly null.
	 */
	public class ManagerHelper51 implements IBaseManager {
	    private Logit logger = new Logit(ManagerHelper51.class.getSimpleName());
	    
	    /**
	     * The class names are kept as strings and resolved with ReflectUtils.getClass, so this
	     * helper can still be built where those classes are not present.
	     */
	    private String nSubscriptionManager = "android.telephony.SubscriptionManager";
		private String nSubInfoRecord = "android.telephony.SubscriptionInfo";
		
		/**
		 * Both are set in init_SubscriptionManager; fromSubInfoRecord looks up its getters on
		 * cSubInfoRecord each time it runs.
		 */
		private Class cSubscriptionManager;
		private Class cSubInfoRecord;
		
		private Method handle_getSmsManagerForSubscriber;
		private Method handle_getSimState;
		private Method handle_getSlotId;
		private Method handle_getSubId;
		private Method handle_getSubInfoForSubscriber;
		private Method handle_getSubscriberId;
		private Method handle_isMultiSimEnabled;
		private Method handle_getCallState;
		private Method handle_isRadioOnForSubscriber;
		private Method handle_isRadioOn;
		/**
		 * This is the isRadioOn(String) overload, which isRadioOn uses when
		 * TelManager.ANDROID_VERSION is 23 or higher; handle_isRadioOn is the no-argument form
		 * used below that.
		 */
		private Method handle_isRadioOnFor60;
		private Method handle_getSimOperator;
		private Method handle_getSimOperatorName;
		private Method handle_getDefaultDataSubId;
		private Method handle_getSubscriptionManagerInstance;
		private Method handle_getDataEnabled;
		private Method handle_setDataEnabled;
		
		private Method handle_isVolteEnabledByPlatform;
		private Method handle_isVolteEnabledByUser;
		
		/**
		 * Each lookup stands alone, so a failed one only disables the methods that use that
		 * handle; the subscription handles are resolved first, then the TelephonyManager,
		 * SmsManager and ITelephony ones, then the optional ImsManager ones.
		 */
		public ManagerHelper51() {
			init_SubscriptionManager();
			
			handle_getSmsManagerForSubscriber = ReflectUtils.getMethod(SmsManager.class, "getSmsManagerForSubscriptionId", new Class[]{int.class});
			handle_getSimState = ReflectUtils.getMethod(TelephonyManager.class, "getSimState", new Class[]{int.class});
			handle_getSubscriberId = ReflectUtils.getMethod(TelephonyManager.class, "getSubscriberId", new Class[]{int.class});
			handle_isMultiSimEnabled = ReflectUtils.getMethod(TelephonyManager.class, "isMultiSimEnabled", new Class[]{});
			handle_getCallState = ReflectUtils.getMethod(TelephonyManager.class, "getCallState", new Class[]{int.class});
			
			handle_isRadioOnForSubscriber = ReflectUtils.getMethod(ITelephony.class, "isRadioOnForSubscriber",new Class[]{int.class});
			handle_isRadioOn = ReflectUtils.getMethod(ITelephony.class, "isRadioOn",new Class[]{});
			handle_isRadioOnFor60 = ReflectUtils.getMethod(ITelephony.class, "isRadioOn",new Class[]{String.class});
			
			handle_getSimOperator = ReflectUtils.getMethod(TelephonyManager.class, "getSimOperator",new Class[]{int.class});
			handle_getSimOperatorName = ReflectUtils.getMethod(TelephonyManager.class, "getSimOperatorNameForSubscription",new Class[]{int.class});
			handle_getDataEnabled = ReflectUtils.getMethod(TelephonyManager.class, "getDataEnabled",new Class[]{});
			handle_setDataEnabled = ReflectUtils.getMethod(TelephonyManager.class, "setDataEnabled",new Class[]{boolean.class});
			
			// The platform's VoLTE support and the user's Enhanced 4G LTE switch, static on ImsManager.
			Class cImsManager = ReflectUtils.getClass("com.android.ims.ImsManager");
			// When ImsManager cannot be loaded, both VoLTE handles stay null and the two VoLTE
			// queries return false.
			if(cImsManager != null){
				handle_isVolteEnabledByPlatform = ReflectUtils.getMethod(cImsManager, "isVolteEnabledByPlatform",new Class[]{Context.class});
				handle_isVolteEnabledByUser = ReflectUtils.getMethod(cImsManager, "isEnhanced4gLteModeSettingEnabledByUser",new Class[]{Context.class});
			}
		}
		
		/**
		 * If either class is missing, it returns before resolving any subscription handle. The
		 * slot/id mapping, subscription info and default data id then all fall back to their
		 * defaults.
		 */
		private void init_SubscriptionManager(){
			cSubscriptionManager = ReflectUtils.getClass(nSubscriptionManager);
			cSubInfoRecord = ReflectUtils.getClass(nSubInfoRecord);
			
			if(cSubscriptionManager == null || cSubInfoRecord == null)
				return;
			
			handle_getSlotId = ReflectUtils.getMethod(cSubscriptionManager, "getSlotId",new Class[]{int.class});
			handle_getSubId = ReflectUtils.getMethod(cSubscriptionManager, "getSubId", new Class[]{int.class});
			handle_getSubInfoForSubscriber = ReflectUtils.getMethod(cSubscriptionManager, "getActiveSubscriptionInfo", new Class[]{int.class});
			handle_getDefaultDataSubId = ReflectUtils.getMethod(cSubscriptionManager, "getDefaultDataSubId", new Class[]{});
			// The from(Context) factory supplies the instance that getActiveSubscriptionInfo is
			// called on; the other handles here are invoked with a null receiver, as static calls.
			handle_getSubscriptionManagerInstance = ReflectUtils.getMethod(cSubscriptionManager, "from",new Class[]{Context.class});
			
		}
		
		
		private Object getSubscriptionManagerInstance(Context ctx){
			return ReflectUtils.invokeMethod(null, handle_getSubscriptionManagerInstance, ctx);
		}
		
		
		@Override
		public void sendTextMessage(String destinationAddress,
				String scAddress, String text,
				PendingIntent sentIntent, PendingIntent deliveryIntent,
				int slotId) {
			
			// getSimIdBySlot gives 0 on a single-SIM device or when no id exists for the slot, and
			// 0 sends the message through the default SmsManager below.
			int simid = (int) getSimIdBySlot(null, slotId);
			logger.d("sendTextMessage simId: " + simid);
			
	        // Only ids from 1 to 9999 pick a per-subscription SmsManager. For example, slot 1
	        // mapped to id 3 sends on subscription 3, while an id of 0, a negative id or 10000
	        // uses the default manager.
	        if (isMulSimCard() && simid > 0 && simid < 10000) {
	        	SmsManager smsManager = null;
		        if (handle_getSmsManagerForSubscriber != null) {
		    		smsManager = (SmsManager)ReflectUtils.invokeMethod(SmsManager.getDefault(), handle_getSmsManagerForSubscriber, simid);
		        }
		        // Falls back to the default manager when the lookup handle is missing or the
		        // reflective call yields null.
		        if (smsManager == null) {
		        	smsManager = SmsManager.getDefault();
		        }
		        smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent,
		                deliveryIntent);
	        } else {
	            SmsManager.getDefault().sendTextMessage(destinationAddress, scAddress, text, sentIntent,
	                    deliveryIntent);
	        }
		}

		/**
		 * getSubId returns an int array and only its first element is used, so a result of {2, 5}
		 * gives 2. A null or empty array, or a single-SIM device, gives 0.
		 */
		@Override
		public long getSimIdBySlot(Context ctx, int slot) {
			long simid = 0L;
			
			if(isMulSimCard()) {
				int[] result = (int[]) ReflectUtils.invokeMethod(null, handle_getSubId, slot);
				if( result != null && result.length > 0) 
					simid = result[0];
			}
			
			return simid;
		}

		/**
		 * Reverse of getSimIdBySlot: the long id is narrowed to int for getSlotId. The result is 0
		 * on a single-SIM device or when the call yields null, the same value as slot 0.
		 */
		@Override
		public int getSlotBySimId(Context ctx, long SIMId) {
			int slot = 0;
			
			if (isMulSimCard()) {
				Object result = ReflectUtils.invokeMethod(null, handle_getSlotId, (int)SIMId);
				if(result != null)
					slot = (Integer) result;
			}
			return slot;
		}
		
		/**
		 * Single-SIM fallback: the slot is fixed at 0, the sim id at 1 and the display name at
		 * "sim". Number, operator and operator name come from the default TelephonyManager.
		 */
		private TSimInfo fromTelephonyManager() {
			TelephonyManager tel = TelephonyManager.getDefault();
			
			TSimInfo siminfo = new TSimInfo();
			siminfo.mSlot = 0;
			siminfo.mSimId = 1;
			siminfo.mDisplayName = "sim";
			siminfo.mNumber = tel.getLine1Number();
			siminfo.mOperator = tel.getSimOperator();
			siminfo.mOperatorName = tel.getSimOperatorName();
			
			return siminfo;
		}
		
		/**
		 * Copies SubscriptionInfo getters one by one into a new TSimInfo. A field is set only when
		 * its getter returns non-null, so a missing getter leaves that field at the TSimInfo
		 * default. The getters are looked up by name on every call rather than cached.
		 */
		private TSimInfo fromSubInfoRecord(Object subinfo){
			TSimInfo siminfo = new TSimInfo();
			
			Method getSubscriptionId = ReflectUtils.getMethod(cSubInfoRecord, "getSubscriptionId", new Class[]{});
			Object result = ReflectUtils.invokeMethod(subinfo, getSubscriptionId, (Object[]) null);
			if(result != null) {
				int simId = (Integer) result;
				siminfo.mSimId = simId;
			}
			
			Method getIccId = ReflectUtils.getMethod(cSubInfoRecord, "getIccId", new Class[]{});
			result = ReflectUtils.invokeMethod(subinfo, getIccId, (Object[]) null);
			if(result != null) {
				siminfo.mICCId = (String) result;
			}
			
			Method getDisplayName = ReflectUtils.getMethod(cSubInfoRecord, "getDisplayName", new Class[]{});
			result = ReflectUtils.invokeMethod(subinfo, getDisplayName, (Object[]) null);
			if(result != null) {
				siminfo.mDisplayName = (String) result;
			}
			
			Method getNameSource = ReflectUtils.getMethod(cSubInfoRecord, "getNameSource", new Class[]{});
			result = ReflectUtils.invokeMethod(subinfo, getNameSource, (Object[]) null);
			if(result != null) {
				siminfo.mNameSource = (Integer) result;
			}
			
			Method getNumber = ReflectUtils.getMethod(cSubInfoRecord, "getNumber", new Class[]{});
			result = ReflectUtils.invokeMethod(subinfo, getNumber, (Object[]) null);
			if(result != null) {
				siminfo.mNumber = (String) result;
			}
			
			Method getDataRoaming = ReflectUtils.getMethod(cSubInfoRecord, "getDataRoaming", new Class[]{});
			result = ReflectUtils.invokeMethod(subinfo, getDataRoaming, (Object[]) null);
			if(result != null) {
				siminfo.mDataRoaming = (Integer) result;
			}
			
			Method getSimSlotIndex = ReflectUtils.getMethod(cSubInfoRecord, "getSimSlotIndex", new Class[]{});
			result = ReflectUtils.invokeMethod(subinfo, getSimSlotIndex, (Object[]) null);
			if(result != null) {
				siminfo.mSlot = (Integer) result;
			}
			
			Method getCarrierName = ReflectUtils.getMethod(cSubInfoRecord, "getCarrierName", new Class[]{});
			result = ReflectUtils.invokeMethod(subinfo, getCarrierName, (Object[]) null);
			if(result != null) {
				siminfo.mOperatorName = (String) result;
			}
			
			return siminfo;
		}
		
		/**
		 * Multi-SIM: reads the active SubscriptionInfo for the id through
		 * SubscriptionManager.from(ctx), then fills mOperator from getSimOperator. It returns null
		 * when the handle, the manager or the record is missing. Single-SIM: the id is ignored,
		 * and a TelephonyManager-based TSimInfo is returned only when slot 0 holds a card,
		 * otherwise null.
		 */
		@Override
		public TSimInfo getSimInfoBySimId(Context ctx, long SIMId) {
			
			TSimInfo siminfo = null;
			
			if (isMulSimCard()) {
				
				if(handle_getSubInfoForSubscriber == null) return null;
				
				int simId = (int) SIMId;
				
				Object subM = getSubscriptionManagerInstance(ctx);
				
				if(subM == null) return null;
				
				Object oSubInfoRecord = ReflectUtils.invokeMethod(subM, handle_getSubInfoForSubscriber, simId);
				
				if(oSubInfoRecord != null) {
					
					siminfo = fromSubInfoRecord(oSubInfoRecord);
					
					siminfo.mOperator = getSimOperator(ctx, SIMId);
					getSlotBySimId(ctx, SIMId);
				}
				
			} else {
				if(isSimInserted(0)) 
					siminfo = fromTelephonyManager();
			}
		
			return siminfo;
		}

		/**
		 * Any state other than SIM_STATE_ABSENT or SIM_STATE_UNKNOWN counts as inserted, so
		 * SIM_STATE_PIN_REQUIRED or SIM_STATE_NETWORK_LOCKED also yield true.
		 */
		@Override
		public boolean isSimInserted(int slotId) {
			boolean isInserted = true;
			int simState = getSimStateBySlot(slotId);
			
		    if (simState != TelephonyManager.SIM_STATE_ABSENT
		            && simState != TelephonyManager.SIM_STATE_UNKNOWN) {
		    	isInserted = true;
		    } else {
		    	isInserted = false;
		    }
		    
		    return isInserted;
		}

		/**
		 * Three paths. With multi-SIM and TelManager.isMtk set, it asks
		 * ITelephony.isRadioOnForSubscriber for the slot's subscription. On other multi-SIM
		 * devices, SIM_STATE_READY is taken to mean radio on. On single-SIM devices, it calls
		 * ITelephony.isRadioOn, using the String overload from version 23 up. Any exception or
		 * null result yields false.
		 */
		@Override
		public boolean isRadioOn(int slotId) {
			boolean res = true;
			boolean radioOn = false;
			if (isMulSimCard()) {
					if(TelManager.isMtk) {
					    try {
				            ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
							if(iTel != null && handle_isRadioOnForSubscriber != null) {
								long subId = getSimIdBySlot(null, slotId);
								// A subscription id of 0 or less means the slot has no usable
								// subscription, so the radio is reported off without a binder
								// call.
								if(subId > 0) {
									Object result = ReflectUtils.invokeMethod(iTel, handle_isRadioOnForSubscriber, (int)subId);
									if(result != null)
										radioOn = (Boolean) result;
								}
							}
						} catch (Exception e) {
							logger.d(e.toString());
						}
						res = radioOn;
						
					} else 
						res = getSimStateBySlot(slotId) == TelephonyManager.SIM_STATE_READY;
			} else {
				try {
					ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
					// The guard checks the same handle that the branch below will invoke. If that
					// handle is null, or the binder is null, radioOn stays false.
					if (iTel != null && (TelManager.ANDROID_VERSION >= 23 ? handle_isRadioOnFor60 : handle_isRadioOn) != null)
					{
						Object result = null;
						if (TelManager.ANDROID_VERSION >= 23) {
							// The String argument is a fixed package name passed as the caller
							// identity.
							result = ReflectUtils.invokeMethod(iTel, handle_isRadioOnFor60, "com.iqoo.secure");
						} else {
							result = ReflectUtils.invokeMethod(iTel, handle_isRadioOn);
						}
						if(result != null)
							radioOn = (Boolean) result;
					}
				} catch (Exception e) {
					logger.d(e.toString());
				}
				res = radioOn;
			}
			return res;
		}

		/**
		 * Always checks slots 0 and 1. On a multi-SIM device the count is how many of those two
		 * hold a card (0 to 2); on a single-SIM device only slot 0 counts, so the most returned is
		 * 1.
		 */
		@Override
		public int getInsertedSimCount() {
			
			boolean slot_1_inserted = isSimInserted(0);
			boolean slot_2_inserted = isSimInserted(1);
			
			int simCount = 0;
			if(isMulSimCard()) {
				if(slot_1_inserted && slot_2_inserted) simCount = 2;
				else if(slot_1_inserted && !slot_2_inserted) simCount = 1;
				else if(!slot_1_inserted && slot_2_inserted) simCount = 1;
				else simCount = 0;
				
			} else {
				if(slot_1_inserted) simCount = 1;
				else simCount = 0;
			}
			
			return simCount;
		}

		@Override
		public boolean isSupportVideoCall() {
			return false;
		}
		
		/**
		 * Single-SIM devices ignore slotId and report the default SIM state. Multi-SIM devices
		 * pass the slot index to getSimState(int); a missing handle or null result leaves
		 * SIM_STATE_UNKNOWN.
		 */
		@Override
		public int getSimStateBySlot(int slotId) {
			int simState = TelephonyManager.SIM_STATE_UNKNOWN;
			
			if (!isMulSimCard()) {
				simState = TelephonyManager.getDefault().getSimState();
	        } else {
		        if(handle_getSimState != null) {
		        	Object result = ReflectUtils.invokeMethod(TelephonyManager.getDefault(), handle_getSimState, slotId);
		        	if(result != null)
		        		simState = (Integer) result;
		        }
	        }
			
			return simState;
		}

		/**
		 * Unlike getSimStateBySlot, the multi-SIM path passes the subscription id mapped from the
		 * slot, not the slot index. It defaults to CALL_STATE_IDLE when the handle or result is
		 * null.
		 */
		@Override
		public int getCallStateBySlot(int slotId) {
			int callState = TelephonyManager.CALL_STATE_IDLE;
			
	        if (!isMulSimCard()) {
	            callState = TelephonyManager.getDefault().getCallState();
	        } else {
		        if(handle_getCallState != null) {
		        	long simId = getSimIdBySlot(null, slotId);
		        	Object result = ReflectUtils.invokeMethod(TelephonyManager.getDefault(), handle_getCallState, (int)simId);
		        	if(result != null)
		        		callState = (Integer) result;
		        }
	        }
			
			return callState;
		}
		
		/**
		 * Maps the slot to an id and delegates. On a single-SIM device the id is 0, and
		 * getSimInfoBySimId ignores it there.
		 */
		@Override
		public TSimInfo getSIMInfoBySlot(Context ctx, int slotId) {
			
			return getSimInfoBySimId(ctx, getSimIdBySlot(ctx, slotId));
		}

		/**
		 * Every per-slot query branches on this, and it is re-read by reflection on each call. It
		 * is false when isMultiSimEnabled cannot be resolved or returns null, which sends all
		 * callers down their single-SIM paths.
		 */
		@Override
		public boolean isMulSimCard() {
			boolean result = false;
			
			Object oResult = null;
			if(handle_isMultiSimEnabled != null) {
				oResult = ReflectUtils.invokeMethod(TelephonyManager.getDefault(), handle_isMultiSimEnabled);
				
			}
			if(oResult != null)
				result = (Boolean)oResult;
			
			return result;
		}

		/**
		 * simid is a subscription id narrowed to int and used only on multi-SIM devices; the
		 * result is null when the handle is missing or returns null.
		 */
		@Override
		public String getSubscriberId(Context ctx, long simid) {
			String scriberId = null;
			
			TelephonyManager tel = TelephonyManager.getDefault();
	        if (isMulSimCard()) {
		        if(handle_getSubscriberId != null) {
		    		Object result = ReflectUtils.invokeMethod(tel, handle_getSubscriberId, (int)simid);
		    		if(result != null)
		    			scriberId = (String)result;
		        	
		        }
	        } else {
	            scriberId = tel.getSubscriberId();
	        }
			return scriberId;
		}

		@Override
		public void startCallIntentBySlotId(Context context, String number, int slotId) {
			
			
			
        }

		@Override
		public void startCallIntent(Context context, String number) {
			
		}

		@Override
		public void bbkPlaceCall(Context context, String number,
				String suggestionName, boolean isVideo, int slot) {



		}

		/**
		 * The default is the empty string, not null, when the multi-SIM lookup fails; on
		 * single-SIM devices subId is ignored.
		 */
		@Override
		public String getSimOperator(Context ctx, long subId) {
			String simOperator = "";
			
			TelephonyManager tel = TelephonyManager.getDefault();
	        if (!isMulSimCard()) {
	        	simOperator = tel.getSimOperator();
	        } else {
		        if(handle_getSimOperator != null) {
		    		Object result = ReflectUtils.invokeMethod(tel, handle_getSimOperator, (int)subId);
		    		if(result != null)
		    			simOperator = (String)result;
		        	
		        }
	        }
			
			return simOperator;
		}

		@Override
		public String getSimOperatorName(Context ctx, long subId) {
			String simOperatorName = "";
			
			TelephonyManager tel = TelephonyManager.getDefault();
	        if (!isMulSimCard()) {
	        	simOperatorName = tel.getSimOperatorName();
	        } else {
		        if(handle_getSimOperatorName != null) {
		    		Object result = ReflectUtils.invokeMethod(tel, handle_getSimOperatorName, (int)subId);
		    		if(result != null)
		    			simOperatorName = (String)result;
		        	
		        }
	        }
			
			return simOperatorName;
		}

		/**
		 * Returns -1000 when the handle is missing or the static call returns null; otherwise the
		 * int id is widened to long.
		 */
		@Override
		public long getDefaultDataSubId(Context ctx) {
			Object result = null;
			
			if(handle_getDefaultDataSubId != null)
				result = ReflectUtils.invokeMethod(null, handle_getDefaultDataSubId);
			
			if(result == null)
				return -1000;
			
			int subId = (Integer) result;
			
			return subId;
		}

		/**
		 * The receiver is the context's TelephonyManager rather than getDefault(), so ctx must not
		 * be null; the result is false when the handle or result is missing.
		 */
		@Override
		public boolean getDataEnabled(Context ctx) {
			Object result = null;
			
			if(handle_getDataEnabled != null)
				result = ReflectUtils.invokeMethod(ctx.getSystemService(Context.TELEPHONY_SERVICE), handle_getDataEnabled);
			
			return result != null ? (boolean) result : false;
		}

		/**
		 * Does nothing when setDataEnabled could not be resolved, and the outcome of the
		 * reflective call is not reported to the caller.
		 */
		@Override
		public void setDataEnabled(Context ctx, boolean enable) {
			if(handle_setDataEnabled != null) {
				TelephonyManager tel = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				ReflectUtils.invokeMethod(tel, handle_setDataEnabled, enable);
			}
			
			
		}
		
		/**
		 * Builds a request tagged API_TAG_getIccCardType, sends it through an extension method on
		 * the ITelephony binder, and reads the "iccCardType" string from the reply. It returns
		 * null on a reflection failure, a null reply or any other exception, including a null
		 * binder.
		 */
		@Override
        public String getIccCardType() {
            try {
                final String API_TAG_GET_ICC_CARD_TYPE = "API_TAG_getIccCardType";
                final String EXTRA_ANDROID_VIVO_ICC_CARD_TYPE = "iccCardType";
                VivoTelephonyApiParams param =  new VivoTelephonyApiParams(API_TAG_GET_ICC_CARD_TYPE);
                ITelephony itel = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
                VivoTelephonyApiParams ret = null;
                try {
                    // getDeclaredMethod sees only methods declared on the binder object's own
                    // class, not inherited ones, so the lookup depends on the exact proxy class.
                    final Method m = itel.getClass().getDeclaredMethod("vivoTelephonyApi", new Class[]{VivoTelephonyApiParams.class});
                    ret = (VivoTelephonyApiParams) m.invoke(itel, new Object[]{param});
                }catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    e.printStackTrace();
                    logger.d("vivoTelephonyApi reflect error");
                }
                if (ret != null) {
                    return ret.getAsString(EXTRA_ANDROID_VIVO_ICC_CARD_TYPE);
                }
            } catch (Exception e) {
            	logger.d(e.toString());
            }
            return null;
        }
		
		 /**
		  * Same request as getIccCardType() with the slot added under the "slot" key, so the reply
		  * describes that slot's card; the same null cases apply.
		  */
		 @Override
        public String getIccCardType(int slot) {
             try {
                final String API_TAG_GET_ICC_CARD_TYPE = "API_TAG_getIccCardType";
                final String EXTRA_ANDROID_VIVO_ICC_CARD_TYPE = "iccCardType";
                VivoTelephonyApiParams param =  new VivoTelephonyApiParams(API_TAG_GET_ICC_CARD_TYPE);
                param.put("slot", Integer.valueOf(slot));
                ITelephony itel = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
                VivoTelephonyApiParams ret = null;
                try {
                    final Method m = itel.getClass().getDeclaredMethod("vivoTelephonyApi", new Class[]{VivoTelephonyApiParams.class});
                    ret = (VivoTelephonyApiParams) m.invoke(itel, new Object[]{param});
                }catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    e.printStackTrace();
                    logger.d("vivoTelephonyApi reflect error");
                }
                if (ret != null) {
                    return ret.getAsString(EXTRA_ANDROID_VIVO_ICC_CARD_TYPE);
                }
            } catch (Exception e) {
            	logger.d(e.toString());
            }
            return null;
        }
		 
		 /**
		  * Calls the static ImsManager method with a null receiver; false when ImsManager or the
		  * method could not be found.
		  */
		 @Override
			public boolean isVolteEnabledByPlatform(Context ctx) {
				Object result = null;
				
				if(handle_isVolteEnabledByPlatform != null)
					result = ReflectUtils.invokeMethod(null, handle_isVolteEnabledByPlatform, ctx);
				
				return result != null ? (boolean) result : false;
			}

			/**
			 * Returns false both when the user setting is off and when the handle is missing or
			 * the call yields null.
			 */
			@Override
			public boolean isVolteEnabledByUser(Context ctx) {
				Object result = null;
				
				if(handle_isVolteEnabledByUser != null)
					result = ReflectUtils.invokeMethod(null, handle_isVolteEnabledByUser, ctx);
				
				return result != null ? (boolean) result : false;
			}
		
	}
