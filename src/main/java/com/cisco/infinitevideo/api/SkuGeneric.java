package com.cisco.infinitevideo.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This wraps one SKU JSON object. meta is what is parcelled and compared, so it must reflect every
 * field change.
 */
public class SkuGeneric extends OmsObj implements Parcelable {
	
    private String allow_csv = null;
	private String currency = null;
	private String deny_csv = null;	
	private String description = null;
	private String duration = null;
	private String duration_type = null;
	private String image_url = null;
	private String full_screen_image_url = null;
	private String price = null;
	private String recurring = null;	
	private String sku = null;	
	private String sort_order = null;	
	private String title = null;	
	private String trial_seconds = null;
		
	/**
	 * set all values from the JSONObject 
	 * @param ctx
	 * @param jSkuObj
	 * @throws JSONException
	 */
    public SkuGeneric(OmsContext ctx, JSONObject jSkuObj) throws JSONException {
        super(ctx);
        // meta is the caller's JSONObject itself, so the allow_csv update below also changes the
        // caller's object.
        meta = jSkuObj;
        this.setAllow_csv(setJsonObjectTag(meta, "allow_csv"));
        this.setCurrency(setJsonObjectTag(meta, "currency"));
        this.setDescription(setJsonObjectTag(meta, "description"));
        this.setDuration(setJsonObjectTag(meta, "duration"));
        this.setDuration_type(setJsonObjectTag(meta, "duration_type"));
        this.setDeny_csv(setJsonObjectTag(meta, "deny_csv"));
        this.setPrice(setJsonObjectTag(meta, "price"));
        this.setRecurring(setJsonObjectTag(meta, "recurring"));
        this.setSku(setJsonObjectTag(meta, "sku"));
        this.setTitle(setJsonObjectTag(meta, "title"));
        this.setTrial_seconds(setJsonObjectTag(meta, "trial_seconds"));
        this.setImage_url(setJsonObjectTag(meta, "image_url"));
        // sort_order is not read from the JSON and stays null unless set.
        this.full_screen_image_url = setJsonObjectTag(meta, "full_screen_image_url");
        setType();

        // this SKU is additionally allowed for "gb", once: a restored copy has it already, and an
        // empty allow list allows every country
        String allow = getAllow_csv();
        if ("CABSPB9O.CD49".equalsIgnoreCase(this.getSku()) && allow != null && !allow.isEmpty()
                && !("," + allow + ",").contains(",gb,"))
        {
            this.setAllow_csv(this.getAllow_csv() + ",gb");
            this.meta.put("allow_csv", getAllow_csv());
        }
    }
    
    public void setType()
    {
    	this.type = eObjType.kSku;
    }
    
    public static final Parcelable.Creator<SkuGeneric> CREATOR
    = new Parcelable.Creator<SkuGeneric>() 
    {
        @Override
        public SkuGeneric createFromParcel(Parcel in) {
            // Returns null when the parcelled text is not valid JSON.
            SkuGeneric obj = null;
            try 
           {
                obj = new SkuGeneric(in);
            }
            catch (JSONException e)
           {
                Log.e(SkuGeneric.class.getName(), " createFromParcel()", e);
            }
            return obj;
        }

        @Override
        public SkuGeneric[] newArray(int size)
       {
            return new SkuGeneric[size];         
        }
    };

    private SkuGeneric(Parcel in) throws JSONException
   {
        // The restored SKU is bound to the Channel singleton's context, not the one it was created
        // with.
        this(Channel.getInstance().omsContext,new JSONObject(in.readString()));
    }
    
    public JSONObject getMeta() 
    {
    	return meta;
    }
    
    /**
     * Returns null for a null object or a missing key. getString turns non-string JSON values into
     * their text.
     */
    private String setJsonObjectTag(JSONObject jsonObj, String jsonTag) throws JSONException
    {
    	String retVal;
    	retVal = null;
    	if(jsonObj!=null)
    	{           
            if (jsonObj.has(jsonTag))
            {
            	retVal = jsonObj.getString(jsonTag);
            }
        }
    	return retVal;
    }
    
    /**
     * get allow_csv, a comma separated list
     *  
     * @return String
     */
	public String getAllow_csv() 
	{
		return allow_csv;
	}
	
	/**
	 * set allow_csv
	 * @param allow_csv
	 */
	public void setAllow_csv(String allow_csv) 
	{
		this.allow_csv = allow_csv;
	}
	
	/**
	 * get currency code, upper case
	 * @return String
	 */
	public String getCurrency() 
	{
		return currency != null ? currency.toUpperCase() : null;
	}
	/**
	 * set currency code
	 * @param currency
	 */
	public void setCurrency(String currency) 
	{
		this.currency = currency;
	}
	
	/**
	 * get deny_csv, a comma separated list
	 * @return String
	 */
	public String getDeny_csv() 
	{
		return deny_csv;
	}
	
	/**
	 * set deny_csv
	 * @param deny_csv
	 */
	public void setDeny_csv(String deny_csv) 
	{
		this.deny_csv = deny_csv;
	}
	
	/**
	 * get description of offer
	 * @return String
	 */
	public String getDescription() 
	{
		return description;
	}
	
	/**
	 * set description of offer
	 * @param description
	 */
	public void setDescription(String description) 
	{
		this.description = description;
	}
	
	/**
	 * get duration - offer duration based on duration_type 
	 * @return String
	 */
	public String getDuration() 
	{
		return duration;
	}
	
	/**
	 * set duration - offer duration based on duration_type 
	 * @param duration
	 */
	public void setDuration(String duration) 
	{
		this.duration = duration;
	}
	
	/**
	 * get the duration type
	 * @return String
	 */
	public String getDuration_type() 
	{
		return duration_type;
	}
	
	/**
	 * set the duration type
	 * @param duration_type
	 */
	public void setDuration_type(String duration_type) 
	{
		this.duration_type = duration_type;
	}
	
	/**
	 * get price
	 * @return String
	 */
	public String getPrice() 
	{
		return price;
	}
	
	/**
	 * set price
	 * @param price
	 */
	public void setPrice(String price) 
	{
		this.price = price;
	}
	
	/**
	 * Indicates if this SKU is a recurring subscription or not
	 * @return boolean
	 */
	public boolean isRecurring() {
		// This is true only for case-insensitive "true". A null or missing value gives false.
		return Boolean.parseBoolean(recurring);
	}

	/**
	 * set Indicates if this SKU is a recurring subscription or not
	 * @param recurring
	 */
	public void setRecurring(String recurring) 
	{
		this.recurring = recurring;
	}
	
	/**
	 * get SKU unique ID
	 * @return String
	 */
	public String getSku() 
	{
		return sku;
	}
	
	/**
	 * set SKU value
	 * @param sku
	 */
	public void setSku(String sku) 
	{
		this.sku = sku;
	}
	
	/**
	 * get sort order
	 * @return String
	 */
	public String getSort_order() 
	{
		return sort_order;
	}
	
	/**
	 * set sort order
	 * @param sort_order
	 */
	public void setSort_order(String sort_order) 
	{
		this.sort_order = sort_order;
	}
	
	/**
	 * get title of SKU 
	 * @return String
	 */
	public String getTitle() 
	{
		return title;
	}
	
	/**
	 * set title of SKU	 
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * get trial seconds
	 * @return String
	 */
	public String getTrial_seconds() 
	{
		return trial_seconds;
	}
	
	/**
	 * trial seconds
	 * @param trial_seconds
	 */
	public void setTrial_seconds(String trial_seconds) 
	{
		this.trial_seconds = trial_seconds;
	}

    public String getImage_url() {
        return image_url;
    }
    public String getFullScreenImageUrl() {
        return full_screen_image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Returns a ContentSet holding only this SKU.
     */
    public ContentSet toContentSet()
    {
        ContentSet retVal = new ContentSet(omsContext);
        retVal.contentArray.add(this);
        return retVal;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeString(meta.toString());		
	}
	
	@Override
    public String toString() {
        // This is null when the JSON had no sku.
        return getSku();
    }

    @Override
    public int hashCode() {
        // hashCode and equals both use meta's serialized text, so they stay consistent.
        return getMeta().toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof SkuGeneric) {
            return getMeta().toString().equals(((SkuGeneric) o).getMeta().toString());
        }
        return false;
    }
	
}
