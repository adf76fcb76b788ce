// Stand-in for the Google Mobile Ads AdRequest: the request's targeting, which the stand-in AdView ignores.
package com.google.android.gms.ads;

public class AdRequest
{
	public static final int GENDER_FEMALE = 2;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	final int gender;

	AdRequest(int gender)
	{
		this.gender = gender;
	}

	public static class Builder
	{
		int gender;

		public Builder setGender(int gender)
		{
			this.gender = gender;
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest(gender);
		}
	}
}
