package app.common;

/**
 * 简化的长按功能监听器
 */
public interface LongClickHandler {
}
