/*
 * Copies Android Bundles so that nested Bundles and Lists get new containers instead of being
 * shared. deepCopy for Bundle and deepCopy for List call each other recursively. SelectCopy builds
 * on them to keep only the named keys.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ObjectCopy {

	private static final String TAG = "ObjectCopy";
	
	public static synchronized Bundle SelectCopy(Bundle origin, Collection<String> names)
	{
		// A null source or a null key set yields a new empty Bundle.
		if((origin == null) || (names == null)){
			return new Bundle();
		}else{
			Bundle ret = deepCopy(origin);
			for(String key: origin.keySet()) {
				if(!names.contains(key)){
					ret.remove(key);
				}
			}
			return ret;
		}
	}

	public static synchronized Bundle deepCopy(Bundle origin) 
	{
		try{
			// The Bundle constructor gives a shallow copy. Nested Bundle and List values are then
			// replaced with recursive copies, and all other values stay shared.
			Bundle ret = new Bundle(origin);
			for(String key: origin.keySet()) {
			    Object value = origin.get(key);
			    if(value instanceof Bundle){
			    	ret.putBundle(key, deepCopy((Bundle)value));
			    }else if(value instanceof List){
			    	@SuppressWarnings("unchecked")
					ArrayList newlist = new ArrayList(deepCopy((List)value));
			    	// Copied lists are stored as parcelable array lists, whatever their element
			    	// type.
			    	ret.putParcelableArrayList(key, newlist);
			    }
			}
			return ret;
		}catch(NullPointerException e){
			// On a NullPointerException, the original Bundle itself is returned rather than a
			// copy.
			return origin;
		}
	}

	@SuppressWarnings("rawtypes")
	public static synchronized List deepCopy(List origin) 
	{
		// Elements that are Bundles or Lists are copied recursively at the same index, and other
		// elements are shared.
		List ret = new ArrayList(origin);
		for(int i = 0; i< origin.size(); i++){
			Object o = origin.get(i);
			if(o instanceof Bundle){
				ret.set(i, deepCopy((Bundle)o));
			}else if(o instanceof List){
				ret.set(i,deepCopy((List)o));
			}
		}
		return ret;
	}
}
