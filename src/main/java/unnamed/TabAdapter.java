package unnamed;

/**
 * Gives VerticalTabLayout.setTabAdapter its tabs: how many, and each one's icon, title, badge and
 * background resource (0 for none).
 */
public interface TabAdapter {
    int getCount();

    TabConfig.Badge getBadge(int position);

    TabConfig.Icon getIcon(int position);

    TabConfig.Title getTitle(int position);

    int getBackground(int position);
}
