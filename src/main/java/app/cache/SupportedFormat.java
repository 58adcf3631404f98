package app.cache;

public class SupportedFormat {
}
