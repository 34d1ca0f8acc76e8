package com.lorrenex.IngeniousAlarm;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's part: the phone's Geocoder, answering with the addresses a run or test gives it.
 * Robolectric's own shadow leaves getFromLocationName(String, int) to a service it doesn't have.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	static List<Address> answer = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(answer.subList(0, Math.min(maxResults, answer.size())));
	}

	/** The addresses given for that country. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address a : answer)
			if (locationName.equalsIgnoreCase(a.getCountryName()) && found.size() < maxResults)
				found.add(a);
		return found;
	}

	@Resetter
	public static void reset() {
		answer = new ArrayList<Address>();
	}
}
