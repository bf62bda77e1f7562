/*
 * Holds one goods line as a bean that Jackson fills through its setters, skipping undeclared
 * fields; a Consignment keeps a list of these.
 */
package com.galnera.printegrator.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * One goods line of a consignment with the ids of its packages. Measures below zero are unknown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsItem {

	/**
	 * Empty by default, so an item without package ids gives an empty list; the getter hands out
	 * this same list and the setter stores the given one uncopied.
	 */
	private List<String> packageIds = new ArrayList<>();
	private String packageType;
	private String goodsDescription;
	private String shippingMark;
	/**
	 * Primitive float, so a weight missing from the input stays 0, which differs from the
	 * below-zero marker.
	 */
	private float weight;
	private String weightUnit;
	/**
	 * Length, width and height share the one unit in lwhUnit, while weight has its own in
	 * weightUnit.
	 */
	private float length;
	private float width;
	private float height;
	private String lwhUnit;

	public List<String> getPackageIds() {
		return packageIds;
	}

	public void setPackageIds(List<String> packageIds) {
		this.packageIds = packageIds;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public String getGoodsDescription() {
		return goodsDescription;
	}

	public void setGoodsDescription(String goodsDescription) {
		this.goodsDescription = goodsDescription;
	}

	public String getShippingMark() {
		return shippingMark;
	}

	public void setShippingMark(String shippingMark) {
		this.shippingMark = shippingMark;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String getLwhUnit() {
		return lwhUnit;
	}

	public void setLwhUnit(String lwhUnit) {
		this.lwhUnit = lwhUnit;
	}
}
