package app.cache;

public class PrimaryComponent {
}
