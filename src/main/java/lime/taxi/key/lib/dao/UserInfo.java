/*
 * Holds a phone number and pin code as a mutable pair, serialized to and from JSON by Settings.
 */
package lime.taxi.key.lib.dao;

public class UserInfo
{
    private String phone;
    private String pinCode;

    /**
     * The no-arg constructor and setters let Jackson build an instance when reading the stored
     * JSON.
     */
    public UserInfo()
    {
    }
    
    public UserInfo(String phone_, String pinCode_)
    {
    	phone=phone_;
    	pinCode=pinCode_;
    }
    
	public String getPhone() {
		return phone;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	@Override
	public String toString() {
		return "UserInfo [phone=" + phone + ", pinCode=" + pinCode + "]";
	}

}
