/*
 * Holds one consignment as a plain bean that Jackson fills from the server's JSON through its
 * setters, skipping any field it does not declare. Each end of the route is kept as separate zip,
 * city and country strings. Weight and volume totals are floats, each with its own unit string,
 * and the goods lines sit in a nested list of GoodsItem.
 */
package com.galnera.printegrator.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A consignment as the Galnera server finds it: its numbers, addresses, totals and goods items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Consignment {

	/**
	 * The consignment and order numbers are free strings; nothing here checks their format or
	 * whether they are present.
	 */
	private String consignmentNo;
	private String orderNo;
	private String transportProductDefinitionName;
	private String fromZip;
	private String fromCity;
	private String fromCountry;
	private String toZip;
	private String toCity;
	private String toCountry;
	/**
	 * Primitive float, so a total missing from the input reads as 0 rather than null; its unit is
	 * held apart in totalWeightUnit.
	 */
	private float totalWeight;
	private String totalWeightUnit;
	private float totalVolume;
	private String totalVolumeUnit;
	/**
	 * Loading metres and pallet space are kept as text, unlike weight and volume, so no arithmetic
	 * or unit field applies to them here.
	 */
	private String totalLoadingMetres;
	private String totalPalletSpace;
	/**
	 * Starts as an empty list, so a consignment read without goods items can be looped over with
	 * no null check; setGoodsItems can still replace it, with null too.
	 */
	private List<GoodsItem> goodsItems = new ArrayList<>();

	public String getConsignmentNo() {
		return consignmentNo;
	}

	public void setConsignmentNo(String consignmentNo) {
		this.consignmentNo = consignmentNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTransportProductDefinitionName() {
		return transportProductDefinitionName;
	}

	public void setTransportProductDefinitionName(String transportProductDefinitionName) {
		this.transportProductDefinitionName = transportProductDefinitionName;
	}

	public String getFromZip() {
		return fromZip;
	}

	public void setFromZip(String fromZip) {
		this.fromZip = fromZip;
	}

	public String getFromCity() {
		return fromCity;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public String getFromCountry() {
		return fromCountry;
	}

	public void setFromCountry(String fromCountry) {
		this.fromCountry = fromCountry;
	}

	public String getToZip() {
		return toZip;
	}

	public void setToZip(String toZip) {
		this.toZip = toZip;
	}

	public String getToCity() {
		return toCity;
	}

	public void setToCity(String toCity) {
		this.toCity = toCity;
	}

	public String getToCountry() {
		return toCountry;
	}

	public void setToCountry(String toCountry) {
		this.toCountry = toCountry;
	}

	public float getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(float totalWeight) {
		this.totalWeight = totalWeight;
	}

	public String getTotalWeightUnit() {
		return totalWeightUnit;
	}

	public void setTotalWeightUnit(String totalWeightUnit) {
		this.totalWeightUnit = totalWeightUnit;
	}

	public float getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(float totalVolume) {
		this.totalVolume = totalVolume;
	}

	public String getTotalVolumeUnit() {
		return totalVolumeUnit;
	}

	public void setTotalVolumeUnit(String totalVolumeUnit) {
		this.totalVolumeUnit = totalVolumeUnit;
	}

	public String getTotalLoadingMetres() {
		return totalLoadingMetres;
	}

	public void setTotalLoadingMetres(String totalLoadingMetres) {
		this.totalLoadingMetres = totalLoadingMetres;
	}

	public String getTotalPalletSpace() {
		return totalPalletSpace;
	}

	public void setTotalPalletSpace(String totalPalletSpace) {
		this.totalPalletSpace = totalPalletSpace;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller who adds or removes items changes this
	 * consignment.
	 */
	public List<GoodsItem> getGoodsItems() {
		return goodsItems;
	}

	/**
	 * Stores the given list without copying it, so later changes to that list show up here.
	 */
	public void setGoodsItems(List<GoodsItem> goodsItems) {
		this.goodsItems = goodsItems;
	}
}
