package app.common;

/**
 * 简化的list item功能监听器
 */
public interface ItemClickHandler {
}
