/*
 * Represents a player profile with an optional image, fbUid, age and gender, where null or
 * Gender.NONE means the value is not set. The has... checks are combined into two completeness
 * tests, hasDataForEmailGame and hasDataForRandomGame. Users sort by name.
 */
package de.dortevik.truthforfriends.api.entities;

import com.facebook.android.R;

public class User implements Comparable<User>
{
    private int id;
    /**
     * Defaults to the empty string, which hasName treats as no name. compareTo relies on name
     * being non-null.
     */
    private String name = "";
    private String imageUrl;
    private String fbUid;
    private Age age;
    private Gender gender = Gender.NONE;
    private int points;
    private boolean facebookRequests;
    
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public boolean hasName() 
	{
		return !"".equals(name);
	}
	
	public String getImageUrl()
	{
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}
	
	public boolean hasImage() 
	{
		return imageUrl != null;
	}
	
	public String getFbUid() {
		return fbUid;
	}
	
	public void setFbUid(String fbUid) {
		this.fbUid = fbUid;
	}
	
	public boolean isFacebookConnected()
	{
		return fbUid != null;
	}
	
	public void setAge(Age age)
	{
		this.age = age;
	}
	
	public Age getAge() 
	{
		return age;
	}
	
	public boolean hasAge() 
	{
		return age != null;
	}
	
	public void setGender(Gender gender)
	{
		this.gender = gender;
	}
	
	public Gender getGender() 
	{
		return gender;
	}
	
	public boolean hasGender() 
	{
		return gender != Gender.NONE;
	}
	
	public int getPoints() 
	{
		return points;
	}
	
	public void setPoints(int points) 
	{
		this.points = points;
	}
	
	public boolean hasDataForEmailGame() 
	{
		return hasImage();
	}
	
	/**
	 * True only when the name, a gender other than NONE, an age and an image are all present.
	 */
	public boolean hasDataForRandomGame() 
	{
		return hasName() && hasGender() && hasAge() && hasImage();
	}

	/**
	 * An id of 0, the int default, counts as not registered.
	 */
	public boolean isRegistered()
	{
		return id != 0;
	}
	
	/**
	 * The numeric values 0, 1 and -1 are what EntityParser reads from the user's gender key. Each
	 * constant supplies its own display string resource id.
	 */
	public enum Gender
	{
		FEMALE(0)
		{
			@Override
			public int getStringId()
			{
				return R.string.genderFemale;
			}
		},
		MALE(1)
		{
			@Override
			public int getStringId()
			{
				return R.string.genderMale;
			}
		},
		NONE(-1)
		{
			@Override
			public int getStringId()
			{
				return R.string.genderNone;
			}
		};
		
		private int value;
		
		private Gender(int value)
		{
			this.value = value;
		}
		
		public int getValue() 
		{
			return value;
		}
		
		/**
		 * Linear search over the constants. Any unmatched number falls back to NONE, so this never
		 * returns null.
		 */
		public static Gender fromValue(int value) 
		{
			for(Gender g : Gender.values()) 
			{
				if(g.value == value) 
				{
					return g;
				}
			}
			
			return Gender.NONE;
		}
		
		public abstract int getStringId();
	}

	/**
	 * Orders by String.compareTo on the names, which is case-sensitive. A null name on either side
	 * throws.
	 */
	@Override
	public int compareTo(User another) {
		return name.compareTo(another.getName());
	}

	public boolean isFacebookRequests() {
		return facebookRequests;
	}

	public void setFacebookRequests(boolean facebookRequests) {
		this.facebookRequests = facebookRequests;
	}
}
