package io.galvafen.telnetia.bean;

/**
 * Level and page constants share the values 1 and 2, so a bare int cannot tell them apart.
 */
public class GoodsConstants {

	/**
	 * 商品分类：
	 * 一级商品
	 */
	public static int LEVEL_GOOD_PARENT =1;

	/**
	 * 商品分类：
	 * 二级商品
	 */
	public static int LEVEL_GOOD_CHILD =2;

	/**
	 * 商品所在页面：一级
	 */
	public static int PAGE_GOOD_PARENT =1;
	/**
	 * 商品所在页面：二级
	 */
	public static int PAGE_GOOD_CHILD =2;


	/**
	 * 显示多少个商品的广告区域
	 * 第一种情况
	 */
	public static int SHOW_GOODS_ONE =1;

	/**
	 * 显示多少个商品的广告区域,
	 * 第二种情况
	 */
	public static int SHOW_GOODS_TWO =2;
}
