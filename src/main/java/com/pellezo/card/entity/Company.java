/*
 * Plain holder for company details, with each field a public string that starts empty.
 */
package com.pellezo.card.entity;

public class Company {

    public String result = "";
    public String CompanyID = "";
    public String CompanyName = "";
    public String CompanyURL = "";
    public String Province = "";
    public String City = "";
    public String Address = "";
    public String CompanyType = "";
    public String CompanySize = "";
    public String Industry = "";
    public String CompanyDesc = "";

    /**
     * Key names paired with the fields above. They are static but not final, so code can reassign
     * them. Tag_Addrress holds Addrress and Tag_CompanyType holds companyCard, so lookups must use
     * these exact strings.
     */
    public static String Tag_Result = "Result";
    public static String Tag_CompanyID = "CompanyID";
    public static String Tag_CompanyName = "CompanyName";
    public static String Tag_CompanyURL = "CompanyURL";
    public static String Tag_Province = "Province";
    public static String Tag_City = "City";
    public static String Tag_Addrress = "Addrress";
    public static String Tag_CompanyType = "companyCard";
    public static String Tag_CompanySize = "CompanySize";
    public static String Tag_Industry = "Industry";
    public static String Tag_CompanyDesc = "CompanyDesc";


}
