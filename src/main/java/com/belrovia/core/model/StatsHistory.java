/*
 * Plain holder pairing an app history string with a date; both fields are public and start null.
 */
package com.belrovia.core.model;

import java.util.Date;

public class StatsHistory
{
	public String appHistory;
	public Date historyDate;
}
