package app.support;

public class SecondaryComponent {
}
