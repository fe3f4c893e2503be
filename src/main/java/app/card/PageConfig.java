package app.card;

public class PageConfig {
    public String title;
}
