/*
 * Mutable bean with the bonus terms of one tariff option: whether paying with bonuses is allowed,
 * plus two texts about accrual and payment, all set through setters after the no-argument
 * constructor.
 */
package lime.taxi.key.lib.webAPIv1;

/**
 * Bonus terms of one tariff option.
 */
public class BonusInfo
{
	/**
	 * A primitive boolean, so an unset flag reads false and bonus payment counts as disabled.
	 */
	private boolean bonusPayEnabled;
	private String bonusAccInfo;
	private String bonusPayInfo;

	public BonusInfo()
	{
	}

	public boolean getBonusPayEnabled() {
		return bonusPayEnabled;
	}

	public void setBonusPayEnabled(boolean bonusPayEnabled) {
		this.bonusPayEnabled = bonusPayEnabled;
	}

	public String getBonusAccInfo() {
		return bonusAccInfo;
	}

	public void setBonusAccInfo(String bonusAccInfo) {
		this.bonusAccInfo = bonusAccInfo;
	}

	public String getBonusPayInfo() {
		return bonusPayInfo;
	}

	public void setBonusPayInfo(String bonusPayInfo) {
		this.bonusPayInfo = bonusPayInfo;
	}
}
