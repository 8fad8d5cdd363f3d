package config;

/** The currency shown with amounts. */
public class CurrencyConfig {
    public static final String currencySymbol = "¥";
    public static final String symbol = currencySymbol;
}
